/*
 * Abstract drawing surface: concrete subclasses supply the primitives such as copying,
 * translating, clipping and drawing, and this class builds Rectangle, Point, Region and char-array
 * overloads on top of them. create(x, y, w, h) yields a copy whose origin moves to (x, y) and
 * whose clip is w by h, which is how GraphPanel gives each child its own coordinates. The
 * transparent-rectangle helpers draw only pixels whose offset sum from the corner is even, which
 * gives a checkerboard fill or a dotted outline.
 */
package qline.scm;

import java.awt.image.ImageObserver;

public abstract class Graphics {

	public Graphics() {
		super();
	}
	
	public abstract Graphics create();

	public abstract void translate( int dx, int dy );

	public abstract void dispose();

	public abstract void setFont( Font font );

	public abstract Font getFont();

	public abstract FontMetrics getFontMetrics( Font font );

	public abstract void setColor( Color color );

	public abstract Color getColor();
	
	public abstract Region getClip();
	
	public abstract void setClip( int x, int y, int w, int h );
	
	public abstract void intersectClipWith( int x, int y, int w, int h );
	
	public abstract void fillRect( int x, int y, int w, int h );
	
	public abstract void drawRect(int x, int y, int w, int h );

	public abstract void drawLine( int x1, int y1, int x2, int y2 );

	public abstract void fillPolygon( int[] xPoints, int[] yPoints );
	
	public abstract void drawPolygon( int[] xPoints, int[] yPoints );

	public abstract void drawString( String str, int x, int y );

	public abstract void fillOval( int x, int y,int w, int h );

	public abstract void drawOval( int x, int y, int w, int h );

	public abstract void fillArc( int x, int y, int w, int h, int startAngle, int arcAngle );
	
	public abstract boolean drawImage( Image img, int dx, int dy );
	
	public abstract boolean drawImage( Image img, int dx, int dy, int w, int h, ImageObserver observer );
	
    public abstract boolean drawImage( Image img, int dx, int dy, int w, int h, Color bgcolor, ImageObserver observer );	
	
	public abstract void drawString( String str, int x, int y, double angle);
	
	public Graphics create( int x, int y, int w, int h ) {
		// The clip is set after the translation, so (0, 0, w, h) is in the new coordinates and
		// matches (x, y, w, h) here.
		Graphics g = create();
		g.translate( x, y );
		g.setClip( 0, 0, w, h );

		return g;
	}
	
	public Graphics create( Rectangle rect ) {
		return create( rect.getX(), rect.getY(), rect.getW(), rect.getH() );
	}
	
	public void fillRect( Rectangle r ) {
		fillRect( r.getX(), r.getY(), r.getW(), r.getH() );
	}
	 
	public void drawRect( Rectangle r ) {
		drawRect( r.getX(), r.getY(), r.getW(), r.getH() );
	}
	
	public void drawRect( Rectangle r, int thickness ) {
		// Draws nested outlines, each inset one pixel per side: r = (0,0,10,10) with thickness 2
		// draws (0,0,10,10), then (1,1,8,8); a thickness of zero or less draws nothing.
		for( int i = 0; i < thickness; i++ ) {
			drawRect( r.getX() + i, r.getY() + i,
			 r.getW() - 2*i, r.getH() - 2*i );
		}
	}
	

	public void drawLine( Point p1, Point p2 ) {
		drawLine( p1.getX(), p1.getY(), p2.getX(), p2.getY() );
	}

    public void drawChars( char[] chars , int off, int len, int x, int y ) {
    	drawString( new String( chars, off, len ), x, y);
    }
    
    public Rectangle getClipBounds() {
    	// Null means no clip; otherwise the region is reduced to its bounding rectangle.
    	if( getClip() == null )
    		return null;
    		
    	return getClip().getBoundRect();	
    }

	public void setClip(Rectangle r) {
		// A null rectangle leaves the clip as it is rather than clearing it.
		if(r == null)
		return;
		setClip( r.getX(), r.getY(), r.getW(), r.getH() );
	}

	public void setClip(Region r) {
		if(r == null)
		return;
		// Only the region's bounding rectangle is used, so a non-rectangular region clips to its
		// bounding box.
		setClip( r.getBoundRect() );
	}

	public void intersectClipWith( Region r ) {
		// As with setClip, only the bounding rectangle of the region takes part.
		intersectClipWith( r.getBoundRect() );
	}

	public void intersectClipWith( Rectangle r ) {
		intersectClipWith( r.getX(), r.getY(), r.getW(), r.getH() );
	}
	

	public void fillTransparentRect(int x, int y, int w, int h) {

		// w and h become the last offsets inside the area, so a 3 by 3 area works with offsets 0
		// to 2.
		w--;
		h--;
		// Full-length 45 degree lines start every second pixel along the top edge when the area is
		// at least as wide as it is tall; the next loop does the same down the left edge when it
		// is at least as tall as it is wide.
		for (int i = 0; i <= w - h; i += 2)
			drawLine( x + i, y, x + i + h, y + h);
		for (int j = 0; j <= h - w; j += 2)
			drawLine(x, y + j, x + w, y + j + w);
		// The last two loops add the corner pieces, starting at offsets of matching parity so that
		// every drawn pixel has an even dx + dy. A 3 by 3 area gets the main diagonal plus its
		// top-right and bottom-left corners.
		int d = Math.min(w, h);
		for (int i = w % 2; i <= d; i += 2)
			drawLine(x + w - i, y, x + w, y + i);
		for (int i = h % 2; i <= d; i += 2)
			drawLine(x, y + h - i, x + i, y + h);
	}
	
	public void fillTransparentRect( Rectangle r){
		fillTransparentRect( r.getX(), r.getY(), r.getW(), r.getH());
	}


	public void drawTransparentRect(int x, int y, int w, int h) {

		w--;
		h--;
		// Places dots on every second pixel along each edge; the bottom and right edges start at h
		// % 2 and w % 2, so each dot keeps an even dx + dy and matches fillTransparentRect. In a 4
		// by 4 area the top gets x offsets 0 and 2, the bottom 1 and 3.
		for (int i = x; i <= x + w; i += 2)
			drawLine(i, y, i, y);

		for (int i = x + h%2; i <= x + w; i += 2)
			drawLine(i, y + h, i, y + h);

		for (int j = y; j <= y + h; j += 2)
			drawLine(x, j, x, j);

		for (int j = y + w%2; j <= y + h; j += 2)
			drawLine(x + w, j, x + w, j);
	}
	
	public void drawTransparentRect(Rectangle r){
		drawTransparentRect( r.getX(), r.getY(), r.getW(), r.getH());
	}

}
