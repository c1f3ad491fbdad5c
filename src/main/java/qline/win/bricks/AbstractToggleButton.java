/*
 * Base for a labeled button tied to a Param, whose pushed look comes from the subclass through
 * isPushed. A change to the param, the focus or the mouse-over only schedules a repaint. Painting
 * picks a brighter scheme under the mouse unless read-only, draws the bevel, then the label or
 * picture shifted one pixel when pushed, then a focus rectangle. The preferred size comes from the
 * label's font metrics unless the subclass reports an image button.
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
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;

public abstract class AbstractToggleButton extends Canvas
{

	protected ColorScheme3d color;
	protected ColorScheme3d colorBrighter;
	protected Font font;
	protected FontMetrics fm;
	protected Param param;
	/**
	 * Registered on the param only between doRootSet and doRootRemove, so a detached button keeps
	 * no listener on it.
	 */
	private Runnable paramChangeProc = new MethodProc( this, "doParamChange" );
	protected boolean readOnly;
	protected boolean focTrav;

	protected String label;

	protected Param bubbleHelp;
	protected String helpString;

	public abstract boolean isPushed();

	public AbstractToggleButton( Param param, String label )
	{
		this.param = param;
		this.label = label;
		focTrav = true;
		setIsFocusTraversable( focTrav );
		// Also loads fm, which doCountPrefSize and paintBody read, and requests a new preferred
		// size.
		setFont( Win.DEFAULT_FONT );
		setColor( Win.DEFAULT_COLOR_3D );
	}

	public AbstractToggleButton( String label )
	{
		this( new Param(), label );
	}

	public void setFont( Font font )
	{
		this.font = font;
		fm = Win.getScreenFontMetrics( font );
		doRecount();
	}

	public void setColor( ColorScheme3d color )
	{
		this.color = color;
		// The hover scheme is rebuilt from the area color alone, brightened by 15, so it keeps
		// none of the other four shades of a custom scheme.
		colorBrighter = new ColorScheme3d( color.getArea().brighter( 15 ) );
		needPaint();
	}

	public void setBubbleHelp( Param param, String text )
	{
		bubbleHelp = param;
		helpString = text;
	}

	public Param getParam()
	{
		return param;
	}

	protected void doRootSet()
	{
		super.doRootSet();
		param.addChangeProc( paramChangeProc );
		needPrefSize();
	}

	protected void doRootRemove()
	{
		param.removeChangeProc( paramChangeProc );
		super.doRootRemove();
	}

	public void doParamChange()
	{
		needPaint();
	}

	protected void doKeyFocusChange()
	{
		// Always repaint. This method can be overridden if required
		needPaint();
	}

	protected void doCountPrefSize()
	{
	    // Pads the label by 14 across and 6 down: a label 40 wide with ascent 10 and descent 3
	    // gives 54x19.
	    int w = fm.getWidth( label ) + 14;
		int h = fm.getAscent() + fm.getDescent() + 6;
		// Image buttons keep whatever preferred size was set elsewhere.
		if( !isImageButton() )
		    setPrefSize( new Dimension( w, h ) );
	}

	protected QImage getPicture()
	{
		return null;
	}

	protected boolean isImageButton()
	{
		return false;
	}

	protected void paintBody( Graphics g, ColorScheme3d col, int dx, int dy )
	{
		g.setFont( font );
		Dimension size = getSize();
		int labelWidth = fm.getWidth( label );
		int labelHeight = fm.getAscent() + fm.getDescent();
		// Centers the label, with y moved down by the ascent to reach the baseline; dx and dy add
		// the one-pixel pushed shift.
		int x = dx + ( size.getW() - labelWidth ) / 2;
		int y = dy + ( size.getH() - labelHeight ) / 2 + fm.getAscent();
		// Text is drawn only when there is no picture. Read-only text looks embossed: a highlight
		// copy goes one pixel down-right, under a shadow copy.
		if( getPicture() == null )
			if( !isReadOnly() )
			{
				g.setColor( Win.CONTROL_TEXT_COLOR );
				g.drawString( label, x, y );
			}
			else
			{
				g.setColor( color.getHighlight() );
				g.drawString( label, x + 1, y + 1 );
				g.setColor( color.getShadow() );
				g.drawString( label, x, y );
			} else
		{
			// The picture sits at a fixed 2,2 and does not take the pushed offset.
			g.drawImage( getPicture().getImage(), 2, 2 );
		}
	}

	protected void paint( Graphics g )
	{
		super.paint( g );

		// Color scheme
		ColorScheme3d col = isMouseOver() && !isReadOnly() ? colorBrighter : color;
		paintBorder( g, col );
		if( isPushed() )
			paintBody( g, col, 1, 1 );
		else
			paintBody( g, col, 0, 0 );

		if( hasKeyFocus() )
			paintFocus( g, col );
	}

	protected void paintBorder( Graphics g, ColorScheme3d col )
	{
		int fs = Graph3d.NONE;
		// A button with a picture shows its bevel only while hovered. Otherwise style NONE draws
		// no frame, and draw3dButton fills the whole bounds with the area color.
		if( getPicture() == null || isMouseOver() )
			if( !isPushed() )
				fs = Graph3d.RAISED_BUTTON;
			else
				fs = Graph3d.LOWERED_BUTTON;
		Graph3d.draw3dButton( g, getBounds(), fs, col );
	}

	protected void paintFocus( Graphics g, ColorScheme3d col )
	{
		g.setColor( col.getDkShadow() );
		g.drawTransparentRect( 3, 3, getSize().getW() - 6, getSize().getH() - 6 );
	}

	public void doRecount()
	{
		needPrefSize();
		needPaint();
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly( boolean readOnly )
	{
		this.readOnly = readOnly;
		// Read-only takes the button out of focus traversal but keeps focTrav, so clearing
		// read-only brings back the earlier choice.
		setFocusTraversable( !readOnly && focTrav );
		needPaint();
	}

	public void setIsFocusTraversable( boolean focTrav )
	{
		this.focTrav = focTrav;
		// Sets traversal from focTrav alone, without looking at the read-only flag.
		setFocusTraversable( focTrav );
	}

	public void doMouseOverChange()
	{
		if( bubbleHelp != null )
			if( isMouseOver() )
			{
				if( !isReadOnly() )
					bubbleHelp.set( helpString );
				else
					bubbleHelp.set( "[" + helpString + "]" );
			}
			else
				bubbleHelp.set( "" );
		needPaint();
	}

	public void setBackgroundColor( Color color )
	{
		// Builds the full scheme from one color at the default 100 percent spread.
		setColor( new ColorScheme3d( color ) );
	}

	public void setCapital( boolean state )
	{
	}

	public void setFCapital( boolean state )
	{
	}

	public void setTextColor( Color color )
	{
	}

	public void setPanelColor( Color color )
	{
	}

	public Rectangle getAbsoluteRectangle()
	{
		return super.getAbsoluteRectangle();
	}

}
