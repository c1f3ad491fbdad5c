/*
 * A single-line text canvas bound to a Param. While attached to a root it listens to that param,
 * and to an optional color param. Each text change recomputes the preferred size from the text
 * width plus the gap, then repaints. paint fills the background and places the text by align
 * percentages inside the gap. It also underlines the first case-insensitive occurrence of the
 * shortcut label.
 */
package qline.win.bricks;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.Win;

public class Label extends Canvas {
    private Param param ; 
    protected Font font = Win.DEFAULT_FONT ; 
    private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
    /**
     * Padding added on each side, horizontally and vertically.
     */
    protected Dimension gap = Dimension.ZERO ;
    /**
     * X and Y act as percentages from 0 to 100 of the free space, as used in paint.
     */
    protected Point align = Point.ALIGN_LEFT_CENTER ;
    /**
     * Optional param whose Color value drives the background color while set.
     */
    private Param colorParam = null ; 
    private Runnable colorChangeProc = new MethodProc(this, "_doColorChange") ;
    private String shortcutLabel;
    
    public Label( Param param ) {
      this.param = param ; 
    }
    
    public Label( String str ) {
      this ( new Param(str)) ; 
    }
    
    public String getText() { 
    	// Concatenation turns a null value into the text "null".
    	String str = ((param.get()) + "");
    	return str;
    }
    
    public void setText(String value) {
        param.set(value);
     }

    public void setAlign(Point p) {
      if (align.equals(p)) return ; 
      align = p ; 
      needPaint() ;  
    }
        
    public Param getParam() { 
      return(param) ;  
    }

    /**
     * Listeners move only while attached; otherwise doRootSet registers on the new param later.
     */
    public void setParam(Param newParam) { 
    	if (hasRoot()) param.removeChangeProc ( paramChangeProc ) ; 
      param = newParam ; 
      if (hasRoot()) param.addChangeProc ( paramChangeProc ) ;   
	  recount() ;
    }

    public Dimension getGap() {
      return(gap) ; 
    }
    
    public void setGap( Dimension newGap ) { 
      gap = newGap ; 
	  recount() ;
    }

    public void doRootSet() {
    	super.doRootSet() ;  
    	param.addChangeProc ( paramChangeProc ) ; 
        if (colorParam != null) colorParam.addChangeProc(colorChangeProc);
    	recount() ;
    }

    public void doRootRemove() {
    	param.removeChangeProc ( paramChangeProc ) ;
       if (colorParam != null) colorParam.removeChangeProc(colorChangeProc) ;
    	 super.doRootRemove() ;  
    }
	
	public void setFont(Font newFont) {
      font = newFont ; recount() ; 
    }
    public Font getFont() { 
      return(font) ; 
    }
    
    protected FontMetrics getFontMetrics() {
      return(Win.getScreenFontMetrics(font)) ; 
    }
    
    private void recount() {
    	// Sizes cannot be measured before attachment; doRootSet calls this again once attached.
    	if ( ! hasRoot() ) return ; 
    	String str = getText() ;  
    	FontMetrics fm = getFontMetrics() ;  
    	// Gap (4,0) and a text 40 pixels wide give a preferred width of 48; empty text gives only
    	// the gaps.
    	int w = gap.getW() * 2 ; 
    	if (str.length() > 0 )
    	   w += fm.getWidth( str ) ; 
    	setPrefSize( 
    		new Dimension (  w, fm.getAscent()+fm.getDescent()+gap.getH() * 2 )
    	) ;
    	needPaint() ; 
    }
    
    public void doParamChange() {
    	recount() ; 
    }
   
    public void paint(Graphics g) {
		super.paint(g);		
		String str = getText() ;
		g.setColor(getBackgroundColor());
		g.fillRect(0, 0, getSize().getW(), getSize().getH());
		g.setFont(font) ; 
		g.setColor(getTextColor());
		FontMetrics fm = getFontMetrics() ; 
		
		int sw = getSize().getW()-2*gap.getW() ; 
		int w  = fm.getWidth(str) ; 
		int sh = getSize().getH()-2*gap.getH() ; 
		int h  = fm.getRawHeight() ;
		
		// For a width of 100, gap 4, text width 40 and align X 50, x = (92-40)*50/100 + 4 = 30; y
		// adds the ascent to reach the baseline.
		g.drawString(str, 
			(sw-w) * align.getX() / 100 + gap.getW(), 
			(sh - h) * align.getY() / 100 + gap.getH() + fm.getAscent() ) ; 
			
		if (shortcutLabel != null)
		{
			String bigLabel = str.toUpperCase();
			
			// The match is made on upper-cased text, and the underline covers the matched
			// substring's measured width one pixel below the ascent.
			int start = bigLabel.indexOf(shortcutLabel.toUpperCase());
			if (start != -1)
			{
				int xstart= fm.getWidth(str.substring(0, start));
				String shortcutstr = str.substring(start, start+shortcutLabel.length());
				int xlen = fm.getWidth(shortcutstr);
				int y = fm.getAscent()+1;
				g.drawLine(xstart, y, xstart+xlen-1,y); 
			}				
		}
    }
    

    private Color textColor = Win.CONTROL_TEXT_COLOR;
    private Color backgroundColor = Win.CONTROL_AREA_COLOR;
		
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		needPaint();
	}
	
	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color color) {
		textColor = color;
		needPaint();
	}
	
	/**
	 * Applies the current value at once; a null param stops following, and a null value leaves the
	 * color unchanged.
	 */
	public void setBackgroundColor ( Param p)  {
        if (colorParam != null) colorParam.removeChangeProc(colorChangeProc) ;
        colorParam = p ; 
        if (colorParam != null) colorParam.addChangeProc(colorChangeProc) ;
        _doColorChange() ;  
    }
    
    /**
     * Named by a string in colorChangeProc, so a rename must update that string.
     */
    public void _doColorChange() {
        if ( colorParam != null && colorParam.get() != null )
       	 setBackgroundColor (  (Color) colorParam.get() ) ;
    }
    
    public void setShortCutLabel(String label)
    {
    	shortcutLabel = label;
    	needPaint();
    }
    
    public Rectangle getAbsoluteRectangle() {
        return super.getAbsoluteRectangle();
    }
 
}
