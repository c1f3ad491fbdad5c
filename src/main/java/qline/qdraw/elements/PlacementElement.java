/*
 * Paints a page holding label elements. After the base paint, each child is drawn in its own
 * Graphics, positioned at a fraction of the page size and sized in absolute units, both multiplied
 * by the page's scale. Unlike the label's paint, there is no clip test, background or frame here,
 * so every child is painted. Editing opens a PageEditWindow.
 */
package qline.qdraw.elements;

import qline.basics.ReadOnlyRecord;
import qline.qdraw.editors.PageEditWindow;
import qline.qwindows.engine.Window;
import qline.scm.Graphics;

public class PlacementElement extends DesktopElement {

  //***************************************************************************
  private static String elementName  = "Ustawienie";
  private static int style = 8492; 
  
  //***************************************************************************
  protected int getDefaultResizeMethod() {
    return 2;
  }
  //***************************************************************************
  public PlacementElement(ReadOnlyRecord rec) {
    super(rec, style, elementName);
  }
  
  //***************************************************************************
  public void paint(Graphics gr) {
    super.paint(gr);
    for(int i=0; i< elements.getArray().getSize(); i++) {
      DesktopElement elem = (DesktopElement)elements.getArray().get(i);
      double d =  scaleRatio.getDouble();
      // Each child takes the page scale before painting, and its own children take it from the
      // child in turn.
      elem.scaleRatio.set(d);
      // For example, scale 0.5, page width 800 and child x 0.5 give xx 200, and a child height of
      // 40 gives hh 21 after the +1.
      int xx = (int)(d*width.getDouble()*
                           elem.x.getDouble());
      int yy = (int)(d*height.getDouble()*
                        elem.y.getDouble());
      int ww = (int)(d*elem.width.getDouble())+1;
      int hh = (int)(d*elem.height.getDouble())+1;
      Graphics child = gr.create(xx, yy, ww, hh);
      elem.paint(child);
      child.dispose();
    }
    
  }
  //***************************************************************************
  public Window getEditWindow() {
      return new PageEditWindow(this);
  }
  //***************************************************************************
  public String getDescription() {
    return "Strona z etykietami";
  }
  
  //***************************************************************************
  public String getBubbleHelp() {
    return "Wstawia na stronę element";
  }

  //***************************************************************************
  public String getSettingsName() {
    return "Szczegółowe ustawienia edytowanej strony";
  }
}
