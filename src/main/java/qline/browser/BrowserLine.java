package qline.browser;

import qline.basics.ReadOnlyArray;
import qline.scm.Color;

/**
 * One browser row: id, selection value, the displayed values in column order, colors and font
 * style.
 */
class BrowserLine
{

  private Object selected;
  private long id;
  private ReadOnlyArray visible;
  private int style;
  
  private Color lineColor; // pouzitelna len pri jednoduchom celkovom vykresleni riadku
  private Color markLineColor;
  private Color backLineColor;
  
  private boolean isSetLineColor=false;
  // visible obsahuje zoznam v tom istom poradi,ako prislusne stlpce. caze v casti browsera riadok su zobrazene v
  // objekte ExtensibleTable
  
  BrowserLine(long id,Object selected,ReadOnlyArray visible,Color lineColor,Color backLineColor,Color markLineColor,boolean isSetLineColor,int style)
  {
    this.id=id; this.selected=selected; this.visible=visible;
    this.lineColor=lineColor; this.backLineColor=backLineColor; this.markLineColor=markLineColor;
    this.isSetLineColor=isSetLineColor; this.style=style;
  }
  
  public long getId()
  {
    return id;
  }
  
  public ReadOnlyArray getVisible()
  {
    return visible;
  }

  public Object getSelected()
  {
    return selected;
  }
  
  public int getStyle()
  {
  	return style;
  }
  
  public Color getLineColor()
  {
  	return lineColor;
  }
  
  public Color getMarkLineColor()
  {
    return markLineColor;
  }
  
  /**
   * Returns the backLineColor argument given to the constructor.
   */
  public Color getBackGroundColor()
  {
    return backLineColor;
  }
  
  /**
   * Taken from the constructor argument, not worked out from lineColor.
   */
  public boolean isSetLineColor()
  {
  	return isSetLineColor;
  }
}
