/*
 * Draws an edited sheet scaled to fit its window, and turns mouse input into edits of the elements
 * placed on it. updateSize must run before painting or hit-testing, because it sets scaleRatio,
 * the two pixel offsets and visibleSheetDim; until then scaleRatio is 0 and visibleSheetDim is
 * null. paint draws the canvas background, shadow, sheet, frame, grids, the elements in table
 * order, their overlays, their buttons and the new-element rectangle. The scalePos and scaleBack
 * helpers convert between sheet units and canvas pixels. Mouse handlers move through engine modes:
 * 0 idle, 1 while pushed buttons are dragged, 2 while a new element's rectangle is dragged out; a
 * release (button 0) always returns to mode 0.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.basics.Array;
import qline.qdraw.elements.DesktopElement;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.Win;
import qline.scm.Input;

public class VDesktop extends Canvas
{
	public static final Font        DESKTOP_FONT       = Win.DEFAULT_FONT;
	public static final FontMetrics FONT_METRICS       = Win.DEFAULT_FONT_METRICS;
	/**
	 * Nearest-button distances from VButton.clickedOn are compared with this value; those calls
	 * get the mouse as fractions of sheet width and height, and a nearest distance above it counts
	 * as no button hit.
	 */
	public static final double      BUTTON_CLICK_TOLERANCE = 0.008;
	/**
	 * Pixel margin kept on each side of the sheet along the axis that limits the fit.
	 */
	public static final int         SPACE_TO_BE_LEFT = 10;
	
	private DesktopEngine  engine;

	private Dimension      mySize;
	
    private Dimension   visibleSheetDim;

    /**
     * Canvas pixels per sheet unit, set only by updateSize and used by every scale helper.
     */
    private double      scaleRatio;
    
    /**
     * Press point in canvas pixels; the draggingPos pair follows the mouse and is clamped to the
     * visible sheet, so the two pairs span the rubber-band rectangle.
     */
    private int         draggingStartX;
	private int         draggingStartY;
    private int         draggingPosX;
    private int         draggingPosY;

    /**
     * Pixel offsets of the sheet's top-left corner inside the canvas; scalePos adds them and
     * scaleBackPos subtracts them.
     */
    private int         distanceFromTop;
    private int         distanceFromLeft;   
	
	/**
	 * Button hit by the press plus an optional compatible second button at the same spot; both are
	 * dragged together and both are cleared on release.
	 */
	private VButton    pushedButton1, pushedButton2;
	/**
	 * Cursor id shown while the pointer is over the canvas; 0 is set when the pointer leaves and 1
	 * when no button is near.
	 */
	private int        myCursor;
	/**
	 * Set by a shift-click that toggles selection, so the drag that follows moves nothing; cleared
	 * at the next button change.
	 */
	private boolean    doNotDrag = false;
	
	public VDesktop( DesktopEngine de )
	{
		mySize           = new Dimension( 0, 0 );
		engine          = de;
		pushedButton1   = null;
		pushedButton2   = null;
		
		myCursor = 1;
		
		setFocusTraversable(true);
	}
	
	 
	/**
	 * Applies the stored cursor on entry and resets to 0 on exit, so hovering elsewhere never
	 * keeps a button cursor.
	 */
	public void doMouseOverChange()
	{
		if( engine.isInteractive() == false )
		{
			return;
		}
		
		if( isMouseOver() )
		{
			Application.app.changeMouseCursor( myCursor );
		}
		else
		{
			Application.app.changeMouseCursor( 0 );
		}
	}
	
	
	/**
	 * Stores the cursor even when the pointer is outside, so doMouseOverChange can apply it on the
	 * next entry.
	 */
	private void changeCursor( int cursor )
	{
		if( engine.isInteractive() == false )
		{
			return;
		}
		
		myCursor = cursor;
		if( isMouseOver() )
		{
			Application.app.changeMouseCursor( myCursor );
		}
	}
	
	
	/**
	 * Resets the cursor when the canvas is removed while under the pointer, since
	 * doMouseOverChange will not run for it again.
	 */
	public void doRootRemove()
	{
		super.doRootRemove();
		
		if( engine.isInteractive() == false )
		{
			return;
		}
		
		if( isMouseOver() )
		{
			Application.app.changeMouseCursor( 0 );
		}
	}
	
	
	/**
	 * Asks for a repaint of a region padded by 5 pixels on every side (hence the extra 10) plus 1
	 * pixel. Width and height come from the difference of two truncated scaled values, so they
	 * match the pixels that scaleSize produces at both edges.
	 */
	public void paintit( double x, double y, double sx, double sy )
	{
		Rectangle r = new Rectangle( scalePosX( x * engine.getSheetWidth() ) - 5,
									 scalePosY( y * engine.getSheetHeight() ) - 5,
									 scaleSize( x + sx ) - scaleSize( x ) + 1 + 10,
									 scaleSize( y + sy ) - scaleSize( y ) + 1 + 10 );
		needPaint( r );
	}
	
	
	public void paintAll()
	{
		needPaint();
	}
	
	
	/**
	 * Fits the sheet's aspect ratio into the window multiplied by zoom and sets scaleRatio and the
	 * offsets. Example: window 800x600, zoom 1, sheet 210x297 gives ratio 0.707, below 790/590, so
	 * the height is fitted. y = 580, x = 410, distanceFromLeft = 195, distanceFromTop = 10,
	 * scaleRatio = 580/297 ≈ 1.953. It returns early, leaving earlier values, when there is no
	 * element or its width or height is null.
	 */
	public void updateSize()
	{
		DesktopElement e = engine.getEditedElement();
		
		if( e == null )
		{
			return;
		}
				
		if( e.width == null )
		{
			return;
		}
		
		if( e.height == null )
		{
			return;
		}
		
		// to jest zewnetrzny rozmiar
		Dimension innerWindow = new Dimension( (int)(engine.getWindowSize().getW() * engine.getZoom()), 
		                                       (int)(engine.getWindowSize().getH() * engine.getZoom()) );
		
		int x, y; // obecny visibleSheetDim
		
		// we check proportions
		double ratio = (e.width.getDouble() ) / (e.height.getDouble() );
		// The width branch is chosen when the sheet is proportionally wider than the window, less
		// 10 pixels on each axis.
		if( ratio > ( (innerWindow.getW() - 10.0) / (innerWindow.getH() - 10.0) ) )
		{
			// sheet is wider then window... adjust to shirina
			distanceFromLeft = SPACE_TO_BE_LEFT;
			x = innerWindow.getW() - 2 * distanceFromLeft;
			y = (int)(x / ratio );
			distanceFromTop = (innerWindow.getH() - y) / 2;
			
			scaleRatio = x / e.width.getDouble();
		}
		else
		{
			// sheet is higher then window... adjust to visota
			distanceFromTop = SPACE_TO_BE_LEFT;
			y = innerWindow.getH() - 2 * distanceFromTop;
			x = (int)(y * ratio );
			distanceFromLeft = (innerWindow.getW() - x) / 2;
			
			scaleRatio = y / e.height.getDouble();
		}
		
		visibleSheetDim = new Dimension( x, y );
		
		Dimension underWindowSize = innerWindow; // by default it is
		
		// now we check if there is enough space for current zooming
 		double zoom = engine.getZoom();
		// When zoom is above 1 the scaled sheet can exceed the real window. The preferred size
		// shrinks to the sheet plus 20 pixels, or grows to the real window if smaller. Example:
		// 800x600 at zoom 2 fits height to 1180, giving goodx = (int)(834.3 + 20) = 854. That is
		// at least 800 but under 1600, so distanceFromLeft becomes 10 and the canvas is 854 wide.
		if( zoom > 1.00 )
		{
			Dimension realWindow = engine.getWindowSize();
			int goodx = (int)(engine.getEditedElement().width.getDouble() * scaleRatio + 20);
			int goody = (int)(engine.getEditedElement().height.getDouble() * scaleRatio + 20);
			// A sheet narrower than the real window is centred in it, and the canvas takes the
			// real window's width.
			if( goodx < engine.getWindowSize().getW() )
			{
				distanceFromLeft = SPACE_TO_BE_LEFT + (realWindow.getW() - goodx) / 2;
				goodx = realWindow.getW();
			}
			else if( goodx < innerWindow.getW() )
			{
				distanceFromLeft = SPACE_TO_BE_LEFT; // presumably: decerated with blank rigth space
			}
			
			if( goody < engine.getWindowSize().getH() )
			{
				distanceFromTop = SPACE_TO_BE_LEFT + (realWindow.getH() - goody) / 2;
				goody = realWindow.getH();
			}
			else if( goody < innerWindow.getH() )
			{
				distanceFromTop = SPACE_TO_BE_LEFT; // presumably: decerated with blank bottom space
			}
			
			underWindowSize = new Dimension( goodx, goody );
		}
		
		// The preferred size is the zoomed inner window unless the zoom branch replaced it.
		setPrefSize( underWindowSize );
	}
	
	
	/**
	 * Renders the sheet with its top-left corner at the graphics origin, at the given ratio and
	 * without canvas offsets, shadow or grids. It writes that ratio into every element's
	 * scaleRatio; paint writes the canvas ratio back on its next non-fast pass.
	 */
	public void printIt( Graphics g, double scaleRatio )
	{
		if( engine.getEditedElement().hasStyle( DesktopElement.STYLE_USES_BACKGROUND ) 
			&&
			engine.getEditedElement().backgroundUsed.getInt() == 1 )
		{
			g.setColor( (Color)engine.getEditedElement().backgroundColor.get() );
			g.fillRect( 0, 0, 
						        (int)(scaleRatio * engine.getEditedElement().width.getDouble() ), 
						        (int)(scaleRatio * engine.getEditedElement().height.getDouble() ) );
		}
		
		if( engine.getEditedElement().hasStyle( DesktopElement.STYLE_USES_FRAME ) 
			&&
			engine.getEditedElement().frameUsed.getInt() == 1 )
		{
			g.setColor( (Color)engine.getEditedElement().frameColor.get() );
			
			int visibleThickness = (int)(scaleRatio * engine.getEditedElement().frameThickness.getDouble() );
			// A thin frame that scales below one pixel is still drawn one pixel thick.
			if( visibleThickness == 0 )
			{
				visibleThickness = 1;
			}
			
			
			int sx = 0;
			int sy = 0;
			
			int dx = (int)(scaleRatio * engine.getEditedElement().width.getDouble() );
			int dy = (int)(scaleRatio * engine.getEditedElement().height.getDouble() );
			
			// Kreslenie obrysu
			g.fillRect( sx, sy, dx + 1, visibleThickness );
			// The strips cover pixels 0..dx inclusive. With dx 100 and thickness 3, the bottom
			// strip starts at 1 + 100 - 3 = 98 and covers rows 98 to 100.
			g.fillRect( sx, sy + 1 + dy - visibleThickness, dx + 1, visibleThickness );
			g.fillRect( sx, sy, visibleThickness, dy + 1 );
			g.fillRect( sx + 1 + dx - visibleThickness, sy, visibleThickness, dy + 1 );
		}
		
		Array tablica = engine.getVelementsTable();
		
		double shwidth = engine.getEditedElement().width.getDouble();  
		double shheight = engine.getEditedElement().height.getDouble(); 
		
		int count = tablica.getSize();  
		for( int i = 0 ; i < count; i++ ) 
		{
			VElement v = (VElement)(tablica.get(i));
			DesktopElement d = v.getElement();
			d.scaleRatio.set( scaleRatio );
			
			// Element x and y are fractions of the sheet size, while width and height are sheet
			// units. Each element paints into a child graphics 2 pixels larger, at the element's
			// scaled position.
			Graphics c = g.create( (int)(scaleRatio * ( d.x.getDouble() * shwidth )), 
						           (int)(scaleRatio * ( d.y.getDouble() * shheight )), 
						           (int)(scaleRatio * d.width.getDouble() ) + 2, 
						           (int)(scaleRatio * d.height.getDouble()) + 2 );
					
			d.paint( c );
			c.dispose();
		}
	}
	
	
	/**
	 * Repaints the whole canvas. Without an edited element, or while the engine is inactive, only
	 * the darkened background is drawn.
	 */
	public void paint( Graphics g )
	{
		/* tlo */
		g.setColor( Win.CONTROL_AREA_COLOR.darker() );
		g.fillRect( 0, 0, getSize().getW(), getSize().getH() );

		if( engine.getEditedElement() == null )
		{
			return;
		}
		
		if( engine.isActive() == false )
		{
			return;
		}
		
		// Shadows the field of the same name and is recomputed from the current scale, so painting
		// does not depend on the dimension stored by updateSize.
		Dimension   visibleSheetDim  = new Dimension( scaleSize( engine.getEditedElement().width.getDouble() ),
												   scaleSize( engine.getEditedElement().height.getDouble() ) );
		
		/* cien */
		g.setColor( Color.BLACK );
		// The black rectangle is offset 2 pixels right and down and is 2 pixels larger, so it
		// shows as a shadow beside and below the sheet.
		g.fillRect( distanceFromLeft + 2, distanceFromTop + 2, visibleSheetDim.getW() + 2, visibleSheetDim.getH() + 2 );
		
		/* "kartka" */
		g.setColor( Color.WHITE );
			
		if( engine.getEditedElement().hasStyle( DesktopElement.STYLE_USES_BACKGROUND ) 
			&&
			engine.getEditedElement().backgroundUsed.getInt() == 1 )
		{
			g.setColor( (Color)engine.getEditedElement().backgroundColor.get() );
		}
		g.fillRect( distanceFromLeft, distanceFromTop, visibleSheetDim.getW(), visibleSheetDim.getH() );
		
		
		/* rysujemy obrys */
		if( engine.getEditedElement().hasStyle( DesktopElement.STYLE_USES_FRAME ) )
		{
			// When the style has a frame but frameUsed is not 1, the outline uses the current
			// sheet colour.
			if( engine.getEditedElement().frameUsed.getInt() == 1 )
			{
				g.setColor( (Color)engine.getEditedElement().frameColor.get() );
			}
			
			Rectangle r = new Rectangle( distanceFromLeft, 
										 distanceFromTop, 
										 visibleSheetDim.getW(), 
										 visibleSheetDim.getH() );
			
			g.drawRect( r, scaleSize( engine.getEditedElement().frameThickness.getDouble() ) );
		}
		
		
		g.setColor( Color.BLACK );
		
		// Millimetre grid: one light line per whole sheet unit, starting at 1, so no line is drawn
		// on the left or top edge.
		if( engine.getGridmm() == true )
		{
			g.setColor( Color.LIGHT_BLUE.brighter().brighter() );
			
			for( int x = 1; x <= engine.getSheetWidth(); x++ )
			{
				g.drawLine( scalePosX( x ), 
							scalePosY( 0 ), 
							scalePosX( x ), 
							scalePosY( engine.getSheetHeight() ) );
			}
			for( int y = 1; y <= engine.getSheetHeight(); y++ )
			{
				g.drawLine(  scalePosX( 0 ), 
							 scalePosY( y ), 
							 scalePosX( engine.getSheetWidth() ), 
							 scalePosY( y ) );
			}
		}
		
		if( engine.getGrid() == true )
		{
			g.setColor( Color.LIGHT_GRAY );
			
			// Dividing by 10.0 keeps the last whole tenth. A width of 215 gives x up to 21, so
			// lines fall at 10 through 210.
			for( int x = 1; x <= engine.getSheetWidth() / 10.0; x++ )
			{
				g.drawLine( scalePosX( x * 10 ), 
							scalePosY( 0 ), 
							scalePosX( x * 10 ), 
							scalePosY( engine.getSheetHeight() ) );
			}
			for( int y = 1; y <= engine.getSheetHeight() / 10.0; y++ )
			{
				g.drawLine(  scalePosX( 0 ), 
							 scalePosY( y * 10 ), 
							 scalePosX( engine.getSheetWidth() ), 
							 scalePosY( y * 10 ) );
			}
		}
		
		Array tablica = engine.getVelementsTable();
		int          count    = tablica.getSize();
		
		double shwidth = engine.getEditedElement().width.getDouble();  
		double shheight = engine.getEditedElement().height.getDouble(); 
		
		// Fast mode skips element content; overlays and buttons are still drawn below.
		if( engine.isFast() == false )
		{
			for( int i = 0 ; i < count; i++ )
			{
				VElement v = (VElement)(tablica.get(i));
				DesktopElement d = v.getElement();
				d.scaleRatio.set( getScaleRatio() );

				Graphics c = g.create( scalePosX( d.x.getDouble() * shwidth ), 
							           scalePosY( d.y.getDouble() * shheight ), 
							           scaleSize( d.width.getDouble() ), 
							           scaleSize( d.height.getDouble() ) );
						
				d.paint( c );
				c.dispose();
			}
		}
		
		if( engine.isInteractive() )
		{
			for( int i = 0 ; i < count; i++ )
			{
				VElement v = (VElement)(tablica.get(i));
				DesktopElement d = v.getElement();
				
				// Overlay is drawn after all elements, and marks the one that matches the engine's
				// selected element.
				v.overPaint( g, d == engine.getSelectedElement() );
			}
		}
		
		/* buttony (show later...) */
		for( int i = 0 ; i < count; i++ )
		{
			VElement v = (VElement)(tablica.get(i));
			
			Array buttons = v.getButtonsTable();
			for( int j = 0; j < buttons.getSize(); j++ )
			{
				VButton b = (VButton)(buttons.get(j));
				b.paint( g );
			}
		}
		
		/* prostokat stawania nowego elementu (shall be last so relatively be on top */
		if( engine.getMode() == 2 )
		{
			g.drawRect( Math.min( draggingStartX, draggingPosX ), 
					    Math.min( draggingStartY, draggingPosY ), 
				        Math.abs( draggingStartX - draggingPosX ), 
				        Math.abs( draggingStartY - draggingPosY ) );
			
			int sizex = (int)scaleBackSize( Math.abs( draggingStartX - draggingPosX ) );
			int sizey = (int)scaleBackSize( Math.abs( draggingStartY - draggingPosY ) );
			
			String s = new StringBuilder( String.valueOf( sizex ) ).append("x").append( sizey ).toString();
			
			g.setFont( new Font( Win.MONOSPACED_FONT, 0, 11 ) );
			g.drawString( s,
						  Math.min( draggingStartX, draggingPosX ), 
						  Math.min( draggingStartY, draggingPosY ) + 12 );
		}
	}
	
	
	/**
	 * All scaling truncates toward zero. With scaleRatio 2 and distanceFromLeft 195,
	 * scalePosX(10.3) = 195 + 20 = 215.
	 */
	public int scaleSize( double s )
	{
		return (int)(scaleRatio * s);
	}
	
	
	public int scalePosX( double s )
	{
		return distanceFromLeft + (int)(scaleRatio * s);
	}
	
	
	public int scalePosY( double s )
	{
		return distanceFromTop + (int)(scaleRatio * s);
	}
	
	
	/**
	 * Inverse of scalePosX without truncation: scaleBackPosX(215) = 10.0 with the numbers above.
	 */
	public double scaleBackPosX( int x )
	{
		return (((double)x - distanceFromLeft) / scaleRatio );
	}
	
	
	public double scaleBackPosY( int y )
	{
		return (((double)y - distanceFromTop) / scaleRatio );
	}
	
	
	public double scaleBackSize( int x )
	{
		return (x / scaleRatio);
	}
	
	
	/**
	 * Runs on every button change, including release, reported as button 0. All elements' drag
	 * values are reset first, so each drag measures from this press.
	 */
	public void doMouseButtonChange()
	{
		if( engine.isInteractive() == false )
		{
			return;
		}
		
		doNotDrag = false;
		
		Array tablica = engine.getVelementsTable();
		
		/* zerujemy wartosci przyciagnien */
		for( int i = 0 ; i < tablica.getSize(); i++ )
		{
		    VElement ve = (VElement)(tablica.get(i));
		    ve.zeroDragValues();
		}
		
		if( getMouseButton() == Input.MOUSE_LEFT )
		{
			Point dragstart = getMousePoint();
			
			draggingPosX = draggingStartX   = dragstart.getX();
			draggingPosY = draggingStartY   = dragstart.getY();
			
			// With a toolbar element active, a press only starts mode 2 when inside the sheet,
			// edges included; presses outside are ignored.
			if( engine.isToolbarElementActive() )
			{
				if( (draggingStartX < distanceFromLeft) || (draggingStartX > (distanceFromLeft + visibleSheetDim.getW())) )
				{
					return;
				}
				
				if( (draggingStartY < distanceFromTop) || (draggingStartY > (distanceFromTop + visibleSheetDim.getH())) )
				{
					return;
				}
				
				engine.setMode( 2 );
				
				return;
			}
			
			tablica = engine.getVelementsTable();
			int count = tablica.getSize();
			
			double px = getRealMousePosX();
			double py = getRealMousePosY();
			
			// The button search is skipped while a button is still pushed. The 999.0 sentinel
			// stays above the tolerance when there are no buttons, so the handler returns.
			if( engine.isFast() == false && pushedButton1 == null )
			{
				double min = 999.0;
				
				// the buttons...
				for( int i = 0 ; i < count; i++ )
				{
					VElement v = (VElement)( tablica.get( i ) );
					Array b = v.getButtonsTable();
					for( int j = 0; j < b.getSize(); j++ ) 
					{
						VButton vb = (VButton)(b.get( j ));
						
						double dist =  vb.clickedOn( px, py );
						if( dist < min )
						{
							min = dist;
							pushedButton1 = vb;
						}
					}
				}
				
				//   szukam drugiego buttona (jezeli jest zgodny z pierwszym i sa blisko siebie)
				double min2 = 999.0;
				for( int i = 0 ; i < count; i++ )
				{
					VElement v = (VElement)( tablica.get( i ) );
					Array b = v.getButtonsTable();
					for( int j = 0; j < b.getSize(); j++ ) 
					{
						VButton vb = (VButton)(b.get( j ));
						
						if( vb != pushedButton1 && vb.compatible( pushedButton1 ) == true )
						{
							double dist =  vb.clickedOn( px, py );
							
							if( dist < min2 )
							{
								min2 = dist;
								pushedButton2 = vb;
							}
						}
					}
				}
				
				// Both results are dropped when the nearest button is out of tolerance, even if a
				// compatible one was found.
				if( min > BUTTON_CLICK_TOLERANCE )
				{
					pushedButton1 = null;
					pushedButton2 = null;
					return;    // no button nearby
				}
				
				engine.setMode( 1 );
				
				// Shift toggles the clicked element's selection and blocks dragging, but the
				// button is still pushed and mode 1 is set.
				if( engine.getShiftKeyState() == true )
				{
					select( pushedButton1.getVElement());
					doNotDrag = true;
				}
				
				pushedButton1.push( px, py );
				
				// The second button is pushed only when it too lies within tolerance; otherwise it
				// is cleared so the drag and release ignore it.
				if( min2 <= BUTTON_CLICK_TOLERANCE )
				{
					pushedButton2.push( px, py );
				}
				else
				{
					pushedButton2 = null;
				}
			}
		}
		else if( getMouseButton() == Input.MOUSE_RIGHT )
		{
			tablica = engine.getVelementsTable();
			int count = tablica.getSize();
			
			// Right clicks are ignored while a left-pressed button is still held.
			if( pushedButton1 != null )
			{
				return;
			}
			
			double min = 999.0;
			
			// the buttons...
			for( int i = 0 ; i < count; i++ )
			{
				VElement v = (VElement)( tablica.get( i ) );
				Array b = v.getButtonsTable();
				for( int j = 0; j < b.getSize(); j++ ) 
				{
					VButton vb = (VButton)(b.get( j ));
					
					double dist =  vb.clickedOnRightButton( getRealMousePosX(), getRealMousePosY() );
					if( dist < min )
					{
						min = dist;
						pushedButton1 = vb;
					}
				}
			}
			
			if( min > BUTTON_CLICK_TOLERANCE )
			{
				pushedButton1 = null;   // no button nearby
			}
			else
			{
				showRightButtonMenu( getMousePoint().getX(), getMousePoint().getY(), 
									 pushedButton1.getVElement().getElement(), pushedButton1.getVElement() );
			}
			
			// pushedButton1 only carried the search result for the menu and is cleared on both
			// paths.
			pushedButton1 = null;
			return;
		}
		else if( getMouseButton() == 0 )
		{
			// The new element's rectangle is passed in canvas pixels, normalised to its top-left
			// corner and positive size. The hint appears only when the sheet has no elements yet.
			if( engine.getMode() == 2 )
			{				
				int x = Math.min( draggingStartX, draggingPosX );
				int y = Math.min( draggingStartY, draggingPosY );
				int width = Math.abs( draggingPosX - draggingStartX );
				int height = Math.abs( draggingPosY - draggingStartY ); 
				
				if( engine.getEditedElement().elements.getArray().getSize() == 0  )
				{
					engine.showTip( 
							Application.app.translate( "QM_LABELS", "Aby zmieni\u0107 w\u0142a\u015bciwo\u015bci elementu, kliknij prawym " +
							                                    "przyciskiem myszy na zielonym k\u00f3\u0142ku.") );
				}
				else
				{
					engine.hideTip();
				}
				
				engine.addNewElement( x, y, width, height );
				engine.releaseToolbar();
			}
			else if( engine.getMode() == 1 )
			{
				pushedButton1.clickOff();
				pushedButton1 = null;
				
				if( pushedButton2 != null )
				{
					pushedButton2.clickOff();
					pushedButton2 = null;
				}
			}
			
			engine.setMode( 0 );
			pushedButton1 = null;
			pushedButton2 = null;
		}
	}
	
	
	/**
	 * Updates cursor and highlight on hover, only in idle mode with no toolbar element active.
	 * Cursor choice follows the same nearest and compatible-second search as a left press.
	 */
	public void doMouseMove()
	{
		VElement highlightElement = null;
	    
	    if( engine.isToolbarElementActive() )
	    {
	    	return;
	    }
	    
		if( engine.getMode() != 0 )
		{
			return;
		}
	
		Array tablica = engine.getVelementsTable();
		int count = tablica.getSize();
		
	    	
    	VButton vbt = null;
    	double min = 999.0;
		
		//   szukam pierwszego buttona
		for( int i = 0 ; i < count; i++ )
		{
			VElement v = (VElement)( tablica.get( i ) );
			Array b = v.getButtonsTable();
			for( int j = 0; j < b.getSize(); j++ ) 
			{
				VButton vb = (VButton)(b.get( j ));
				
				double dist =  vb.clickedOn( getRealMousePosX(), getRealMousePosY() );
				if( dist < min )
				{
					min = dist;
					vbt = vb; 
				}
			}
		}
		
		if( min > BUTTON_CLICK_TOLERANCE )
		{
			// no button nearby
		    changeCursor( 1 );
		}
		else
		{
			highlightElement = vbt.getVElement();
		    
			//   szukam drugiego buttona (jezeli jest zgodny z pierwszym i sa blisko siebie)
			VButton vbt2 = null;
			min = 999.0;
			for( int i = 0 ; i < count; i++ )
			{
				VElement v = (VElement)( tablica.get( i ) );
				Array b = v.getButtonsTable();
				for( int j = 0; j < b.getSize(); j++ ) 
				{
					VButton vb = (VButton)(b.get( j ));
					
					if( vb != vbt && vb.compatible( vbt ) == true )
					{
						double dist =  vb.clickedOn( getRealMousePosX(), getRealMousePosY() );
						
						if( dist < min )
						{
							min = dist;
							vbt2 = vb;
						}
					}
				}
			}
							
			// A second compatible button within tolerance combines both cursor ids; otherwise the
			// first button's own cursor is used.
			if( min > BUTTON_CLICK_TOLERANCE || vbt2 == null )
			{
			    changeCursor( vbt.getCursor() );
			}
			else
			{
			    changeCursor( mixcursors( vbt.getCursor(), vbt2.getCursor() ) );
			}
		}
		
		// Only the hovered button's element is highlighted. When that button has type 0 and its
		// element is selected, every selected element lights up, matching the group move in
		// doMouseDrag.
		for( int i = 0 ; i < count; i++ )
		{
			VElement v = (VElement)( tablica.get( i ) );
			v.setHighlight( v == highlightElement );
			
			// can be two selected elements highlighted
			if( vbt != null && vbt.getType() == 0
			                && highlightElement != null
			                && highlightElement.isSelected() == true
							&& v.isSelected() == true )
		    {
				v.setHighlight( true );
			}
		}
	}
	
	
	/**
	 * Symmetric table: one id from 10 or 11 paired with one from 8 or 9 maps to 4 through 7 in
	 * either order, so (9, 11) gives 5; any other pair gives 3.
	 */
	private int mixcursors( int type1, int type2 )
	{
	    if( type1 == 11 && type2 == 8 )
	    {
	    	return 7;
	    }
	    
	    if( type1 == 11 && type2 == 9 )
	    {
	    	return 5;
	    }
	    
	    if( type1 == 10 && type2 == 8 )
	    {
	    	return 6;
	    }
	    
	    if( type1 == 10 && type2 == 9 )
	    {
	    	return 4;
	    }
	
	    if( type2 == 11 && type1 == 8 )
	    {
	    	return 7;
	    }
	    
	    if( type2 == 11 && type1 == 9 )
	    {
	    	return 5;
	    }
	    
	    if( type2 == 10 && type1 == 8 )
	    {
	    	return 6;
	    }
	    
	    if( type2 == 10 && type1 == 9 )
	    {
	    	return 4;
	    }
	    
	    return 3; 
	}
	
	
	
	/**
	 * Mouse position as a fraction of sheet width, 0 at the left edge and 1 at the right. Pixel
	 * 215, offset 195, scaleRatio 2 and width 210 give 10 / 210 ≈ 0.048.
	 */
	private double getRealMousePosX()
	{
		double shwidth = engine.getEditedElement().width.getDouble();
		
		Point p = getMousePoint();
		return scaleBackPosX( p.getX() ) / shwidth;
	}
	
	
	private double getRealMousePosY()
	{
		double shheight = engine.getEditedElement().height.getDouble();
	
		Point p = getMousePoint();
		return scaleBackPosY( p.getY() ) / shheight;
	}
	
	
	/**
	 * The clamped drag point is compared with the previous one, so moves outside the sheet or
	 * within the same pixel do nothing.
	 */
	public void doMouseDrag()
	{
		if( engine.isInteractive() == false )
		{
			return;
		}
		
		if( doNotDrag == true )
		{
			return;
		}
		
		int oldx = draggingPosX;
		int oldy = draggingPosY;
		
		Point mp = getMousePoint();
		draggingPosX = Math.max( distanceFromLeft, mp.getX() );
		draggingPosY = Math.max( distanceFromTop, mp.getY() );
		draggingPosX = Math.min( draggingPosX, distanceFromLeft + visibleSheetDim.getW() );
		draggingPosY = Math.min( draggingPosY, distanceFromTop + visibleSheetDim.getH() );
		
		if( oldx == draggingPosX && oldy == draggingPosY )
		{
			return;
		}
		
		if( engine.getMode() == 2 )
		{
			paintAll();
		}
		else if( pushedButton1 != null )
		{		
            // A type 0 button on a selected element moves the whole selection. The displacement is
            // cumulative since the press, in sheet units.
            if( pushedButton1.getType() == 0 
                &&
                pushedButton1.getVElement().isSelected() == true              
                )
            {
            	Array tablica = engine.getVelementsTable();
        		
        	    double requestedDistX = scaleBackSize( draggingPosX - draggingStartX );
        	    double requestedDistY = scaleBackSize( draggingPosY - draggingStartY );
        	    
        	    // Every selected element may shorten the move in a first pass, and the final
        	    // amount is applied in a second pass. Every element therefore moves by the same,
        	    // most limited, distance.
        	    for( int i = 0 ; i < tablica.getSize(); i++ )
        		{
                    VElement ve = (VElement)(tablica.get(i));
                    if( ve.isSelected() )
                    {
                    	requestedDistX = ve.limitMovementX( requestedDistX );
                        requestedDistY = ve.limitMovementY( requestedDistY );
            		}
        		}
        	    
        	    for( int i = 0 ; i < tablica.getSize(); i++ )
        		{
                    VElement ve = (VElement)(tablica.get(i));
                    if( ve.isSelected() )
                    {
                    	ve.performDrag( requestedDistX, requestedDistY );
            		}
        		}
        	    
        	    return;
            }
            
			// Single-button drags use the raw mouse point, not the clamped draggingPos, converted
			// to sheet fractions.
			if( pushedButton1 != null )
			{
			    pushedButton1.drag_to_position( getRealMousePosX(), getRealMousePosY() );
			}
			
			if( pushedButton2 != null )
			{
			    pushedButton2.drag_to_position( getRealMousePosX(), getRealMousePosY() );
			}
		}
	}
	
	
	public double getScaleRatio()
	{
	   return scaleRatio;
	}
	
	
	/**
	 * Positions the menu on a grid where the frame spans 100 units per axis, after subtracting
	 * border sizes. Frame 1012x682 gives steps of 9 and 6. A click at (200,100) becomes (240,150)
	 * and then (26,25). At any zoom other than 1, the menu opens at (50,50).
	 */
	public void showRightButtonMenu( int nx, int ny, DesktopElement clicked, VElement ve )
	{
		engine.hideTip();
		
		PreRightButtonWindow sw = new PreRightButtonWindow( engine, engine.getEditedElement(), clicked, ve );
		
		java.awt.Dimension all = Application.app.getFrame().getJavaFrame().getSize();
		
		// remember that scale is 100
	    double punktx = (all.getWidth() - 12.0 - 100.0) / 100.0; /*wymiary okna (size minus two frames - 100) w px */
	    double punkty = (all.getHeight() - 32.0 - 50.0) / 100.0;
		
		nx += 40;
		ny += 50;
		
		if( engine.getZoom() == 1.0 )
		{
			sw.runAtPoint( engine.getWindow(), new Point( (int)( nx / punktx ), 
					                                      (int)( ny / punkty ) ) );
		}
		else
		{
			sw.runAtPoint( engine.getWindow(), new Point( 50, 50 ) );
		}
	}
	
	
	/**
	 * Toggles selection, so a second shift-click on the same element deselects it.
	 */
	public void select( VElement ve )
	{
		ve.setSelected( !ve.isSelected() );
	}
}
