/*
 * Draws an oval filled with the background color and outlined in the frame color, each part only
 * when its flag is nonzero. The constructor turns the frame on.
 */
package qline.qdraw.elements;

import qline.basics.ReadOnlyRecord;
import qline.scm.Color;
import qline.scm.Graphics;

public class OvalElement extends DesktopElement {

  //***************************************************************************
  private static String elementName  = "Owal";
  private static int style = 6150; 
  
  //***************************************************************************
  public OvalElement(ReadOnlyRecord rec) {
    super(rec, style, elementName);
    frameUsed.set(1);
  }
  
  //***************************************************************************
  public void paint(Graphics gr) {
    super.paint(gr);
    if(backgroundUsed.getInt(0) != 0) {
        gr.setColor((Color)backgroundColor.get());
        // The fill and the rings start one pixel in from the edge of the area.
        gr.fillOval(1,1,grwidth-2,grheight-2);
    }
    if(frameUsed.getInt(0) != 0) {
        gr.setColor((Color)frameColor.get());
        int thickness = (int)(scaleRatio.getDouble()*frameThickness.getDouble());
        // Ring count is the frame thickness times the scale, truncated, and at least 1. Each ring
        // is inset one more pixel per side, so a thickness of 1.5 at scale 2 gives 3 rings.
        if(thickness == 0) thickness = 1;
        for(int i=0; i<thickness; i++)
            gr.drawOval(1+i,1+i,grwidth-i*2-2,grheight-i*2-2);
    }
    
  }
  //***************************************************************************
  public String getDescription() {
    return "Owal";
  }
}
