/*
 * Static helpers paint bevelled 3d edges from a ColorScheme3d chosen by a style constant.
 * draw3dFrame decides which shades go on the top-left and bottom-right strokes. draw3dButton fills
 * the area color inside the frame's thickness, and draw3dRadio paints a shaded circle in two
 * rings.
 */
package qline.win;

import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Rectangle;

public class Graph3d
{

	public static final int NONE = 0;
	public static final int RAISED_BUTTON = 2;
	public static final int LOWERED_BUTTON = 3;
	public static final int RAISED_PANEL = 4;
	public static final int LOWERED_PANEL = 5;
	public static final int RAISED_TOOLBAR = 6;
	public static final int LOWERED_TOOLBAR = 7;

	/**
	 * Draws a one-pixel outline with c1 on the top and left edges and c2 on the bottom and right.
	 * The top stops one pixel short and the left skips both corners, so c2 owns the top-right and
	 * bottom-left pixels. For 0,0 size 4x3, the top covers x 0..2 at y 0 and the bottom covers x
	 * 0..3 at y 2.
	 */
	private static void drawTwoColorRect( Graphics g, int x, int y, int w, int h, Color c1, Color c2 )
	{
		int x2 = x + w - 1;
		int y2 = y + h - 1;
		g.setColor( c1 );
		g.drawLine( x, y, x2 - 1, y );
		g.drawLine( x, y + 1, x, y2 - 1 );
		g.setColor( c2 );
		g.drawLine( x, y2, x2, y2 );
		g.drawLine( x2, y, x2, y2 - 1 );
	}

	/**
	 * Two nested outlines make a frame two pixels thick: the outer one uses c1 and c4, and the
	 * inner one, inset by a pixel on each side, uses c2 and c3.
	 */
	private static void drawFourColor(
		Graphics g, int x, int y, int w, int h, Color c1, Color c2, Color c3, Color c4 )
	{
		drawTwoColorRect( g, x, y, w, h, c1, c4 );
		drawTwoColorRect( g, x + 1, y + 1, w - 2, h - 2, c2, c3 );
	}

	/**
	 * Matches the pixel width that draw3dFrame draws for each style; NONE and unknown values give
	 * 0, so the fill then covers the whole rectangle.
	 */
	public static int getThickness( int style )
	{
		if( style == RAISED_TOOLBAR || style == LOWERED_TOOLBAR )
			return 1;
		if( style == RAISED_BUTTON || style == LOWERED_BUTTON )
			return 2;
		if( style == RAISED_PANEL || style == LOWERED_PANEL )
			return 2;
		return 0;
	}

	/**
	 * Raised styles put the lighter shades top-left and the darker ones bottom-right, and lowered
	 * styles swap them. Panels differ from buttons only in the top-left pair, whose outer and
	 * inner shades trade places. Unknown styles draw nothing.
	 */
	public static void draw3dFrame( Graphics g, int x, int y, int w, int h, int style, ColorScheme3d color )
	{
		if( style == RAISED_BUTTON )
			drawFourColor( g, x, y, w, h, color.getLtHighlight(), color.getHighlight(), color.getShadow(), color
				.getDkShadow() );
		else if( style == LOWERED_BUTTON )
			drawFourColor( g, x, y, w, h, color.getDkShadow(), color.getShadow(), color.getHighlight(), color
				.getLtHighlight() );
		else if( style == RAISED_PANEL )
			drawFourColor( g, x, y, w, h, color.getHighlight(), color.getLtHighlight(), color.getShadow(), color
				.getDkShadow() );
		else if( style == LOWERED_PANEL )
			drawFourColor( g, x, y, w, h, color.getShadow(), color.getDkShadow(), color.getHighlight(), color
				.getLtHighlight() );
		else if( style == RAISED_TOOLBAR )
			drawTwoColorRect( g, x, y, w, h, color.getLtHighlight(), color.getShadow() );
		else if( style == LOWERED_TOOLBAR )
			drawTwoColorRect( g, x, y, w, h, color.getShadow(), color.getLtHighlight() );
	}

	public static void draw3dFrame( Graphics g, Rectangle r, int style, ColorScheme3d color )
	{
		draw3dFrame( g, r.getX(), r.getY(), r.getW(), r.getH(), style, color );
	}

	public static void draw3dButton( Graphics g, int x, int y, int w, int h, int style, ColorScheme3d color )
	{
		draw3dFrame( g, x, y, w, h, style, color );
		int t = getThickness( style );
		g.setColor( color.getArea() );
		// The fill starts inside the frame: a button style on a 20x10 rectangle at 0,0 gives t =
		// 2, so the fill covers 2,2 at size 16x6.
		g.fillRect( x + t, y + t, w - 2 * t, h - 2 * t );
	}

	public static void draw3dButton( Graphics g, Rectangle r, int style, ColorScheme3d color )
	{
		draw3dButton( g, r.getX(), r.getY(), r.getW(), r.getH(), style, color );
	}

	/**
	 * Arcs from 45 to 225 degrees cover the upper-left half and take the dark shades, while the
	 * lower-right halves take the light ones. The outer ring is drawn first and the inner ring one
	 * pixel in.
	 */
	public static void draw3dRadio( Graphics g, Rectangle r, ColorScheme3d color, boolean readOnly )
	{
		g.setColor( color.getShadow() );
		g.fillArc( r.getX(), r.getY(), r.getW(), r.getH(), 45, 180 );
		g.setColor( color.getLtHighlight() );
		g.fillArc( r.getX(), r.getY(), r.getW(), r.getH(), 225, 180 );
		g.setColor( color.getDkShadow() );
		g.fillArc( r.getX() + 1, r.getY() + 1, r.getW() - 2, r.getH() - 2, 45, 180 );
		g.setColor( color.getHighlight() );
		g.fillArc( r.getX() + 1, r.getY() + 1, r.getW() - 2, r.getH() - 2, 225, 180 );

		// The center, inset two pixels, is filled with the area color when read-only and with the
		// light highlight otherwise.
		if( readOnly )
			g.setColor( color.getArea() );
		else
			g.setColor( color.getLtHighlight() );
		g.fillOval( r.getX() + 2, r.getY() + 2, r.getW() - 4, r.getH() - 4 );
	}

}
