/*
 * Draws an element's text spread out one character per cell, each cell spreading units wide,
 * starting at the paint-start corner. paint reads all its inputs from element parameters on every
 * call: it works out how many whole cells fit, optionally fills and frames that span, draws
 * separator lines and small boundary boxes, then centres each character in its cell. rescale and
 * every parameter listed in getChangeProcs only mark the element for repaint, leaving the drawing
 * to the next paint. The four paint-box helpers at the end supply all of the painted area's
 * position and size.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.print.WinGraphics;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugRescalingClient;
import qline.qtenberg.QtPlugin;
import qline.qvg.QVGLoggerGraphics;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;

public class QtPlugSpreadTextPainter extends QtPlugin implements QtPlugPaintClient, QtPlugRescalingClient {
  
  public void rescale (QtElement e) {
		paintS.needPaint(e, false);
	}
  
  /**
   * Each listed parameter is bound to _paramsChange, so a change to any of them marks the element
   * for repaint.
   */
  public Array getChangeProcs () {
    Array a = new Array();
    a.add(new QtPlugMethod(QtConst.PARAM_TEXT_CONTENTS, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_TEXT_COLOR, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_TEXT_FONT, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_WIDTH, this, "_paramsChange"));
	  a.add(new QtPlugMethod(QtConst.PARAM_HEIGHT, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_SPREAD_TEXT_SPREADING, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_SPREAD_TEXT_SEPARATORS, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_SPREAD_TEXT_BOXES, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_SPREAD_TEXT_OFFSET, this, "_paramsChange"));
    a.add(new QtPlugMethod(QtConst.PARAM_SPREAD_TEXT_EMPTY_CHAR, this, "_paramsChange"));
    return a;
  }
  
  /**
   * getChangeProcs names this method by the string "_paramsChange"; keep the two in step.
   */
  public void _paramsChange (QtElement e) {
		paintS.needPaint(e, false);
  }
  
	public void paint (QtElement e, Graphics g) {
    int width = (int)(getPaintStopX(e) - getPaintStartX(e));
    int spreading = e.getParamInt(QtConst.PARAM_SPREAD_TEXT_SPREADING);
		// Both flags are on only when their parameter is exactly 1; any other value, 2 included,
		// turns them off.
		boolean separators = (e.getParamInt(QtConst.PARAM_SPREAD_TEXT_SEPARATORS) == 1);
		boolean boxes = (e.getParamInt(QtConst.PARAM_SPREAD_TEXT_BOXES) == 1);
		
		int offset = e.getParamInt(QtConst.PARAM_SPREAD_TEXT_OFFSET);
		
    
		// Integer division drops any partial cell, so spreading must be nonzero or this throws
		// ArithmeticException; e.g. width 47 and spreading 5 give 9 letters, and the trimmed width
		// of 45 is what background, frame and cells use.
		int maxletters = width / spreading;
    width = maxletters*spreading;
		
    int height = (int)(getPaintStopY(e) - getPaintStartY(e));
		
		// The configured empty character is used only when it is exactly one character long; empty
		// or longer strings fall back to a space.
		String emptyCharStr = e.getParamString(QtConst.PARAM_SPREAD_TEXT_EMPTY_CHAR);
		char emptyChar = ' ';
		if (emptyCharStr.length() == 1)
		  emptyChar = emptyCharStr.charAt(0);
    
	  Font f = paintS.getScaledFont(Font.create(e.getParamString(QtConst.PARAM_TEXT_FONT)));
    FontMetrics fm = paintS.getFontMetrics(f, e.getParamInt(QtConst.PARAM_CHARSET));
    
		// Metrics are converted from pixels and truncated to whole units before the size check and
		// centring.
		int fontAscent = (int)paintS.pixelsToMM(fm.getAscent());
    int fontHeight = (int)paintS.pixelsToMM(fm.getHeight());
		int yplus = (height-fontHeight)/2; // centers the text vertically
		
		// A box lower than the font ascent returns before anything is drawn, background and frame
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
    
		// Fill and frame cover only the trimmed width, so a 47-wide element with spreading 5 is
		// filled 45 wide; widths are differences of scaled positions so edges round consistently.
		if (e.getParamInt(QtConst.PARAM_BG_FILL_TYPE) == 1) {
      g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_BG_FILL_COLOR)));
    	g.fillRect(paintS.scalePosX(getPaintStartX(e)), paintS.scalePosY(getPaintStartY(e)),
		             paintS.scalePosX(getPaintStartX(e) + width) - paintS.scalePosX(getPaintStartX(e)),
		             paintS.scalePosY(getPaintStartY(e) + height) - paintS.scalePosY(getPaintStartY(e)));
    }
    
    g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_FRAME_COLOR)));
    
		if (e.getParamInt(QtConst.PARAM_FRAME_TYPE) == 1) {
		  // Thickness is drawn as nested rectangles, each inset one pixel further per side, so the
		  // frame grows inward.
		  for (int i=0 ; i < e.getParamInt(QtConst.PARAM_FRAME_THICKNESS) ; i++)
      	g.drawRect(paintS.scalePosX(getPaintStartX(e)) + i,
		          	   paintS.scalePosY(getPaintStartY(e)) + i,
		          	   paintS.scalePosX(getPaintStartX(e) + width) - paintS.scalePosX(getPaintStartX(e)) - 2*i,
		            	 paintS.scalePosY(getPaintStartY(e) + height) - paintS.scalePosY(getPaintStartY(e)) - 2*i);
    }
		
		// Lines go only at inner cell boundaries, i from 1 to maxletters-1: 9 cells give 8 lines,
		// in the frame colour still set above.
		if (separators) {
			for (int i=1 ; i < maxletters ; i++)
        g.drawLine(paintS.scalePosX(getPaintStartX(e) + spreading*i), paintS.scalePosY(getPaintStartY(e)),
                   paintS.scalePosX(getPaintStartX(e) + spreading*i), paintS.scalePosY(getPaintStartY(e) + height));
	  }
		
		if (boxes) {
			// height / 10 is integer division before widening to double, so height 25 gives
			// boxsize 2.0 and any height under 10 gives 0.
			double boxsize = height / 10;
			// Each box is centred on an inner cell boundary and rests on the bottom edge, drawn in
			// the frame colour.
			for (int i=1 ; i < maxletters ; i++) {
        g.fillRect(paintS.scalePosX(getPaintStartX(e) + spreading*i - boxsize/2.), 
										 paintS.scalePosY(getPaintStartY(e) + height - boxsize),
		      					 paintS.scalePosX(getPaintStartX(e) + spreading*i + boxsize/2.) - 
					  				 	paintS.scalePosX(getPaintStartX(e) + spreading*i - boxsize/2.),
									   paintS.scalePosY(getPaintStartY(e) + height) - 
										 paintS.scalePosY(getPaintStartY(e) + height - boxsize));
		  }
	  }
		
    // Only these two graphics types take a charset; other targets draw with the font alone.
    if (g instanceof QVGLoggerGraphics)
      ((QVGLoggerGraphics)g).setCharset(e.getParamInt(QtConst.PARAM_CHARSET));
    else if (g instanceof WinGraphics)
      ((WinGraphics)g).setCharset(e.getParamInt(QtConst.PARAM_CHARSET));
		
  	g.setFont(f);
  	g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_TEXT_COLOR)));
    
		for (int i=0 ; i < maxletters ; i++) {
		  char c = emptyChar;
		  if (contents.length() > i)
		    c = contents.charAt(i);
			// Centring: delta = spreading/2 minus half the character width in units, and
			// spreading/2 is integer division; with spreading 5 and a 2-unit character, delta = 2
			// - 1 = 1, so x = start + 5i + 1.
			int pixels_c = fm.getWidth(c);
			double mmc = paintS.pixelsToMM(pixels_c);
			double mmch = mmc / 2.;
			double center = spreading / 2;
			double delta = center - mmch;
			int x = paintS.scalePosX(getPaintStartX(e) + i*spreading + delta);
			
  	  g.drawString(""+c,
  	               x,
                   paintS.scalePosY(getPaintStartY(e) + paintS.pixelsToMM(fm.getAscent()) + yplus));
		}
		
	}
	
	public void paintAfterKids (QtElement e, Graphics g) {
	}
			
	/**
	 * paint and the subclass take the box only from these helpers: the start is the absolute
	 * position and the stop is that position plus width or height.
	 */
	protected double getPaintStartX (QtElement e) {return e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);}
  protected double getPaintStartY (QtElement e) {return e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);}
  protected double getPaintStopX (QtElement e) {return (e.getParamDouble(QtConst.PARAM_ABSOLUTE_X) + e.getParamDouble(QtConst.PARAM_WIDTH));}
  protected double getPaintStopY (QtElement e) {return (e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y) + e.getParamDouble(QtConst.PARAM_HEIGHT));}
	    
}
