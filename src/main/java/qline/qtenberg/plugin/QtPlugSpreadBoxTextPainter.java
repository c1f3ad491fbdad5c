/*
 * Paints an element's text one character per fixed-width cell, like its parent, but gives each
 * cell its own background and frame, shrunk on each side by half the spreadTextBoxDistance value
 * so neighbouring boxes stand apart. A change to any registered parameter, that distance included,
 * only marks the element for repaint, and paint rebuilds everything from the element's parameters
 * on each call. Cell positions come from the inherited paint-start and paint-stop helpers, and
 * cells past the end of the text always show a space.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.print.WinGraphics;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugMethod;
import qline.qvg.QVGLoggerGraphics;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;

public class QtPlugSpreadBoxTextPainter extends QtPlugSpreadTextPainter {
  
  /**
   * Unlike the parent, this list watches spreadTextBoxDistance and leaves out separators, boundary
   * boxes and the empty-char setting, which this painter does not read.
   */
  public Array getChangeProcs () {
  	Array a = new Array();
    a.add(new QtPlugMethod(QtConst.PARAM_TEXT_CONTENTS, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_TEXT_COLOR, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_TEXT_FONT, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_WIDTH, this, "_paramsChange"));
	  a.add(new QtPlugMethod(QtConst.PARAM_HEIGHT, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_SPREAD_TEXT_SPREADING, this, "_paramsChange"));
	  a.add(new QtPlugMethod(QtConst.PARAM_SPREAD_TEXT_OFFSET, this, "_paramsChange"));
    a.add(new QtPlugMethod("spreadTextBoxDistance", this, "_paramsChange"));
    return a;
  }
  
  public void _paramsChange (QtElement e) {
		paintS.needPaint(e, false);
  }
  
	public void paint (QtElement e, Graphics g) {
		
    // Span in the units of the absolute positions, truncated to an int before the cell count is
    // taken.
    int width = (int)(getPaintStopX(e) - getPaintStartX(e));
    int spreading = e.getParamInt(QtConst.PARAM_SPREAD_TEXT_SPREADING);
    int boxSpreading = e.getParamInt("spreadTextBoxDistance");
    
    int offset = e.getParamInt(QtConst.PARAM_SPREAD_TEXT_OFFSET);
		
    
		// Integer division keeps only whole cells, so spreading must be nonzero or this throws
		// ArithmeticException; e.g. width 47 and spreading 5 give 9 cells and a trimmed width of
		// 45.
		int maxletters = width / spreading;
    width = maxletters*spreading;    
    int height = (int)(getPaintStopY(e) - getPaintStartY(e));
    
    char emptyChar = ' ';
    
	  Font f = paintS.getScaledFont(Font.create(e.getParamString(QtConst.PARAM_TEXT_FONT)));
    FontMetrics fm = paintS.getFontMetrics(f, e.getParamInt(QtConst.PARAM_CHARSET));
    
		// Ascent and height are converted from pixels and truncated, so the centring offset below
		// is whole units.
		int fontAscent = (int)paintS.pixelsToMM(fm.getAscent());
    int fontHeight = (int)paintS.pixelsToMM(fm.getHeight());
		int yplus = (height-fontHeight)/2; // centers the text vertically
		
		// A box lower than the font ascent returns before anything is drawn, background and frames
		// included.
		if (height < fontAscent)
      return;
		
    String contents = e.getParamString(QtConst.PARAM_TEXT_CONTENTS);
    // Unprinted elements show a placeholder, and the offset still applies to it: offset 2 turns it
    // into "c...".
    if (e.getParamInt(QtConst.PARAM_IS_PRINTED) == 0)
      contents = "abc...";
		
    // An offset equal to the length gives an empty string through substring; a negative offset
    // makes substring throw.
    if (offset > contents.length())
      contents = "";
		else
      contents = contents.substring(offset);
    
    // Half the box distance is trimmed from both sides of every cell: with spreading 5 and
    // distance 1, cell i spans start+5i+0.5 to start+5i+4.5.
    double boxMargin = boxSpreading / 2.;
    
		if (e.getParamInt(QtConst.PARAM_BG_FILL_TYPE) == 1) {
      g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_BG_FILL_COLOR)));
      // Each width is the difference of two scaled positions, so rounding matches the neighbouring
      // cells' edges instead of scaling a length on its own.
      for (int i=0 ; i < maxletters ; i++)
        g.fillRect(paintS.scalePosX(getPaintStartX(e) + spreading*i + boxMargin), paintS.scalePosY(getPaintStartY(e)),
                   paintS.scalePosX(getPaintStartX(e) + spreading*(i+1) - boxMargin)
                     - paintS.scalePosX(getPaintStartX(e) + spreading*i + boxMargin),
                   paintS.scalePosY(getPaintStartY(e) + height) - paintS.scalePosY(getPaintStartY(e)));
    }
    
    g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_FRAME_COLOR)));
    
		if (e.getParamInt(QtConst.PARAM_FRAME_TYPE) == 1) {
      // Each cell gets as many nested rectangles as the frame thickness, each inset by one more
      // pixel per side, so thickness grows inward.
      for (int i=0 ; i < maxletters ; i++)
		    for (int j=0 ; j < e.getParamInt(QtConst.PARAM_FRAME_THICKNESS) ; j++)
      	g.drawRect(paintS.scalePosX(getPaintStartX(e) + spreading*i + boxMargin) + j,
      		         paintS.scalePosY(getPaintStartY(e)) + j,
		          	   paintS.scalePosX(getPaintStartX(e) + spreading*(i+1) - boxMargin)
                     - paintS.scalePosX(getPaintStartX(e) + spreading*i + boxMargin) - 2*j,
		             	 paintS.scalePosY(getPaintStartY(e) + height) - paintS.scalePosY(getPaintStartY(e)) - 2*j);
    }
		
    // Only these two graphics types take a charset; other targets draw with the font alone.
    if (g instanceof QVGLoggerGraphics)
      ((QVGLoggerGraphics)g).setCharset(e.getParamInt(QtConst.PARAM_CHARSET));
    else if (g instanceof WinGraphics)
      ((WinGraphics)g).setCharset(e.getParamInt(QtConst.PARAM_CHARSET));
		
  	g.setFont(f);
  	g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_TEXT_COLOR)));
    
		// Each character is centred in its cell: x = start + i*spreading + spreading/2 -
		// charWidth/2, where spreading/2 is integer division (spreading 5 gives 2); the baseline
		// is start Y + ascent + yplus.
		for (int i=0 ; i < maxletters ; i++) {
		  char c = emptyChar;
		  if (contents.length() > i)
		    c = contents.charAt(i);
  	  g.drawString(""+c,
  	               paintS.scalePosX(getPaintStartX(e) + i*spreading -
                                   (paintS.pixelsToMM(fm.getWidth(c)) / 2.) + spreading/2),
                   paintS.scalePosY(getPaintStartY(e) + paintS.pixelsToMM(fm.getAscent()) + yplus));
		}
		
	}
}
