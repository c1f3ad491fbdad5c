/*
 * Paints a filled, framed rectangle through the base class helpers, with the frame switched on at
 * construction.
 */
package qline.qdraw.elements;

import qline.basics.ReadOnlyRecord;
import qline.scm.Graphics;

public class RectangleElement extends DesktopElement {

  //***************************************************************************
  private static String elementName  = "Prostokąt";
  private static int style = 6150; 
  
  //***************************************************************************
  public RectangleElement(ReadOnlyRecord rec) {
    super(rec, style, elementName);
    frameUsed.set(1);
  }
  
  //***************************************************************************
  public void paint(Graphics gr) {
    super.paint(gr);
    // The background goes first so that the frame is drawn over its edge.
    drawBackground(gr);
    drawFrame(gr);
  }
  //***************************************************************************
  public String getDescription() {
    return "Prostokąt";
  }
}
