/*
 * Lays out a scroll bar as two step buttons at the ends with a drag area between them, all sharing
 * one Value. The layout is written in vertical terms; for HORIZ the CoorSwaper swaps width and
 * height on the way in and out, so the same arithmetic serves both. setScrollBarValue passes a
 * step size to the two buttons only.
 */
package qline.win.graph_conductors;

import qline.basics.Value;
import qline.scm.Component;
import qline.scm.CoorSwaper;
import qline.scm.Dimension;
import qline.scm.LayoutPanel;
import qline.scm.Rectangle;
import qline.win.Win;

class ScrollBarBody extends LayoutPanel{
  static final int DEF_SIZE=Win.DEFAULT_UNIT.getH();
  static final int ACCEPTABLE=100;
  private Value value;
  private int style;
  private ScrollButton up;
  private ScrollButton down;
  private ScrollDrag drag;
  private CoorSwaper swap;

  /**
   *
   * @param value Value przewijania
   * @param style Styl: HORIZ lub VERT
   */
  public ScrollBarBody(Value value,int style){
    // Any style other than the two ScrollBar constants fails at construction.
    if(style!=ScrollBar.VERT && style!=ScrollBar.HORIZ)
      throw new IllegalArgumentException("Scrollbar style must be Scrollbar.HORIZ or Scrollbar.VERT");
    this.value=value;
    this.style=style;
    if(style==ScrollBar.VERT){
      up=new ScrollButton(value,ScrollButton.UP);
      down=new ScrollButton(value,ScrollButton.DOWN);
      swap=CoorSwaper.NO_SWAP;
    }else{
      up=new ScrollButton(value,ScrollButton.LEFT);
      down=new ScrollButton(value,ScrollButton.RIGHT);
      swap=CoorSwaper.SWAP;
    }
    drag=new ScrollDrag(value,style);
    add(up);add(down);add(drag);
    setVisible(up,true);
    setVisible(down,true);
    setVisible(drag,true);
  }
  /**
   * The second argument is ignored; both helpers return the child's plain preferred size.
   */
  private int getPrefWidth(Component child,int h){
    return getPrefSize(child).getW();
  }
  private int getPrefHeight(Component child,int w){
    return getPrefSize(child).getH();
  }
  protected void doCountPrefSize(){
    super.doCountPrefSize();
    Dimension prefSize;
    Dimension dragPrefSize=getPrefSize(drag);
    // Length is the drag's preferred length plus two buttons; up's size is counted for both
    // buttons.
    if(style==ScrollBar.VERT){
      int w=dragPrefSize.getW();
      prefSize=new Dimension(w,dragPrefSize.getH()+2*getPrefHeight(up,w));
    }else{
      int h=dragPrefSize.getH();
      prefSize=new Dimension(dragPrefSize.getW()+2*getPrefWidth(up,h),h);
    }
    setPrefSize(prefSize);
  }
  protected void doCountLayout(){
    super.doCountLayout();
    Dimension size=swap.get(getSize());
    int h=size.getH();
    int w=size.getW();
    int butth;
    // In the swapped frame, h is the bar's length; for HORIZ the up button's preferred width is
    // its length.
    if(style==ScrollBar.VERT) butth=getPrefHeight(up,w);
    else butth=getPrefWidth(up,w);
    // Buttons that would overlap are shrunk to half the length each. Example: length 30 and button
    // 20 give 15 each, leaving the drag zero length.
    if(butth*2>h) butth=h/2;
    setBounds(up,swap.get(new Rectangle(0,0,w,butth)));
    setBounds(down,swap.get(new Rectangle(0,h-butth,w,butth)));
    setBounds(drag,swap.get(new Rectangle(0,butth,w,h-butth*2)));
  }
  public Value getValue(){return value;}
  public void setScrollBarValue(int inc){
    up.setScrollBarValue(inc);
    down.setScrollBarValue(inc);
  }
}
