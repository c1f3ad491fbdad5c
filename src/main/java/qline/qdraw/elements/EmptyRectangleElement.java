/*
 * Paints the element as a rectangle outline in the element's color, drawn over whatever the base
 * class paints and left unfilled.
 */
package qline.qdraw.elements;

import qline.basics.ReadOnlyRecord;
import qline.scm.Graphics;

public class EmptyRectangleElement extends DesktopElement {

  //***************************************************************************
  private static String elementName  = "Ramka";
  private static int style = 134; 
  
  //***************************************************************************
  public EmptyRectangleElement(ReadOnlyRecord rec) {
    super(rec, style, elementName);
  }
  
  //***************************************************************************
  public void paint(Graphics gr) {
    super.paint(gr);
    setColor(gr);
    // Subtracting one keeps the right and bottom edges inside the area; for a grwidth of 100 the
    // outline spans pixels 0 to 99.
    gr.drawRect(0,0,grwidth-1, grheight-1);
  }

  //***************************************************************************
  public String getDescription() {
    return "Pusty prostokąt";
  }
}
