package qline.win.bricks;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.scm.Canvas;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

public abstract class AbstractButton extends Canvas
{

	protected Action action;
	protected Runnable recountProc = new MethodProc( this, "doRecount" );

	/**
	 * 0 idle; 1 mouse button held after focus, pointer outside; 2 mouse button held, pointer over;
	 * 3 held by key code Input.VK_SPACE.
	 */
	protected int state;
	/**
	 * Requested traversability; the effective value is also false while the action is disabled.
	 */
	protected boolean focTrav;

	protected ColorScheme3d color;
	protected ColorScheme3d colorBrighter;
	protected ColorScheme3d colorFocus;

	public AbstractButton( Action action )
	{
		this.action = action;
		setColor( Win.DEFAULT_COLOR_3D );
		// Set to true first so that setIsFocusTraversable(false) sees a change and does not return
		// early.
		focTrav = true;
		setIsFocusTraversable( false );
	}

	public void setColor( ColorScheme3d color )
	{
		this.color = color;
		colorBrighter = new ColorScheme3d( color.getArea().brighter( 15 ) );
		// The focus scheme mixes the area with the focus colour at half the configured factor, so
		// 100 gives 50.
		colorFocus = new ColorScheme3d( color.getArea().mixWith( Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR() / 2 ) );
		needPaint();
	}

	public ColorScheme3d getColor()
	{
		return color;
	}

	protected void setState( int newState )
	{
		state = newState;
		needPaint();
	}

	/**
	 * Runs on every action parameter change. A disabled button passes key focus on so that keys
	 * stop reaching it.
	 */
	public void doRecount()
	{
		needPrefSize();
		if( action.isEnabled() ) // Enabled
			setFocusTraversable( focTrav );
		else
		// Disabled
		{
			setFocusTraversable( false );
			if( hasKeyFocus() )
				traversFocusForward();
		}
		needPaint();
	}

	public void setIsFocusTraversable( boolean state )
	{
		if( focTrav == state )
			return;
		focTrav = state;
		setFocusTraversable( focTrav && action.isEnabled() );
	}

	protected void doRootSet()
	{
		super.doRootSet();
		// Listens only while attached to a root; doRootRemove unregisters it.
		action.addParamChangeProc( recountProc );
		doRecount();
	}

	protected void doRootRemove()
	{
		action.removeParamChangeProc( recountProc );
		super.doRootRemove();
	}

	protected void doMouseButtonChange()
	{
		super.doMouseButtonChange();
		if( !action.isEnabled() )
			return;

		// Pressing/releasing
		if( getMouseButton() != 0 ) // The start of pressing a button
		{
			// A click on an unfocused button only requests focus. doKeyFocusChange then starts the
			// press if button Input.MOUSE_LEFT is still down.
			if( !hasKeyFocus() )
				needKeyFocus();
			else if( getMouseButton() == Input.MOUSE_LEFT && state == 0 )
				setState( 2 );
		}
		else
		// The end of pressing a button
		{
			// The action runs only on release in state 2, with the pointer over the button;
			// release in state 1 cancels.
			if( state == 2 )
			{
				setState( 0 );
				action.run();
			}
			else if( state == 1 )
				setState( 0 );
		}
	}

	protected void doKeyFocusChange()
	{
		super.doKeyFocusChange();

		// Set state
		if( hasKeyFocus() )
		{
			if( getMouseButton() == Input.MOUSE_LEFT )
				if( isMouseOver() )
					setState( 2 );
				else
					setState( 1 );
		}
		else
			setState( 0 );

		needPaint();
	}

	protected void doMouseOverChange()
	{
		needPaint();
		if( state == 1 || state == 2 ) // Mouse over change
		{
			if( isMouseOver() )
				setState( 2 );
			else
				setState( 1 );
		}
	}

	protected void keyPress( int keyCode )
	{
		super.keyPress( keyCode );
		int m = getKeyModifiers();
		// Both keys act only from idle with no modifiers. Key Input.VK_ENTER runs at once, while key Input.VK_SPACE
		// presses here and runs on release.
		if( keyCode == Input.VK_ENTER && m == 0 && state == 0 )
			action.run();
		else if( keyCode == Input.VK_SPACE && m == 0 && state == 0 )
			setState( 3 );
	}

	protected void keyRelease( int keyCode )
	{
		super.keyRelease( keyCode );
		int m = getKeyModifiers();
		if( keyCode == Input.VK_SPACE && m == 0 && state == 3 )
		{
			setState( 0 );
			action.run();
		}
	}

	protected void doKeyModifiersChange()
	{
		// A modifier cancels a key-pressed state
		if( getKeyModifiers() != 0 && state == 3 )
			setState( 0 );
	}

	protected void paint( Graphics g )
	{
		super.paint( g );
		// Color scheme
		ColorScheme3d col = isMouseOver() && action.isEnabled() ? colorBrighter : color;
		// Focus colouring overrides the mouse-over brighter scheme.
		if( hasKeyFocus() )
			col = colorFocus;
		paintBorder( g, col );

		// Pushed button effect
		if( state == 2 || state == 3 )
			paintBody( g, col, 1, 1 );
		else
			paintBody( g, col, 0, 0 );

		if( hasKeyFocus() )
			paintFocus( g, col );
	}

	protected void paintBorder( Graphics g, ColorScheme3d col )
	{
		int fs = Graph3d.NONE;
		if( state == 0 || state == 1 )
			fs = Graph3d.RAISED_BUTTON;
		else if( state == 2 || state == 3 )
			fs = Graph3d.LOWERED_BUTTON;
		Graph3d.draw3dButton( g, getBounds(), fs, col );
	}

	protected void paintBody( Graphics g, ColorScheme3d col, int dx, int dy )
	{
	}

	protected void paintFocus( Graphics g, ColorScheme3d col )
	{
		g.setColor( col.getDkShadow() );
		g.drawTransparentRect( 3, 3, getSize().getW() - 6, getSize().getH() - 6 );
	}
	
	public Rectangle getAbsoluteRectangle()
	{
		return super.getAbsoluteRectangle();
	}
	
	public Action getAction()
	{
		return action;
	}

}
