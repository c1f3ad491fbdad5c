package qline.win.graph_conductors;

import qline.basics.Value;
import qline.scm.Conductor;
import qline.win.Win;

/**
*  Widget przewijania ekranu w zale&#380;no&#347;ci od indeksu elementu
 */
public class ScrollBar extends Conductor{
  public static final int HORIZ=78247;
  public static final int VERT=74287;
  /**
   * Half the default unit height, e.g. unit 20 gives 10 and ACCEPTABLE 80.
   */
  static final int DEF_SIZE=(int)(Win.DEFAULT_UNIT.getH()*0.5);
  static final int ACCEPTABLE=DEF_SIZE*8;
  private ScrollBarBody body;
  /**
   *
   * @param value Value przewijania
   * @param style Styl: HORIZ lub VERT
   */
  public ScrollBar(Value value,int style){
    body=new ScrollBarBody(value,style);
    setConductorBody(body);
  }
  public Value getValue(){
    return body.getValue();
  }
  /**
   * Passes inc to both arrow buttons.
   */
  public void setScrollBarValue(int inc){
    body.setScrollBarValue(inc);
  }
}
