/*
 * Serves logged-in graph clients: repaints, logout and absolute positions.
 */
package qline.scm;

public interface GraphServer {
	
	public void needPaint( GraphClient client, Rectangle r );
	
	public void graphLogout( GraphClient client );
	
	public Point getAbsolutePosition( GraphClient client );
	
}
