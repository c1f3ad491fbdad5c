/*
 * Composes child components into one drawing surface: for each child it keeps visibility, bounds
 * and an optional graph client, converts the child's repaint requests and positions into its own
 * coordinates, and passes them up to the graph server it logged into when it gained a root.
 * Children log in with a GraphLoginMsg wrapped in a ContainerLoginMsg and get this panel back as
 * their server. The container reports inserts, moves and removals through an inner callback.
 * Painting uses a fast path when one top child covers the whole clip, and otherwise fills the
 * background and paints the overlapping children in index order.
 */
package qline.scm;

import qline.basics.HashTable;
import qline.basics.Message;
import qline.basics.ProcList;

public class GraphPanel extends BasicConductor implements GraphServer, GraphClient {

	/**
	 * Per-child record stored in ht; a new one starts hidden with zero bounds and no client until
	 * setVisible, setBounds and a graph login fill it in.
	 */
	private static class ChildInfo {
		GraphClient		client;
		boolean			visible = false;
		Rectangle		bounds = Rectangle.ZERO;
	}
	
	/**
	 * Maps each child Component to its ChildInfo; containerInsert adds the entry and
	 * containerRemove drops it, and every lookup here dereferences the result, so a child must be
	 * inserted first.
	 */
	private HashTable ht = new HashTable();
	/**
	 * Reverse map from a logged-in GraphClient to its child, kept in step with ChildInfo.client by
	 * both graphLogin methods and by containerRemove.
	 */
	private HashTable client2child = new HashTable();

	private Container container;
	private GraphServer graphServer;
	
	public GraphPanel( Container container ) {
		super();
		
		this.container = container;
		// myContainerClient is declared further down, but its initializer runs before this body,
		// so the callback is not null when handed over.
		container.containerLogin( myContainerClient );
	}
	
	public Container getContainer(){
		return container;
	}

	protected void doRootSet() {
		// Logs in before the superclass's root handling and, on removal, logs out only after it,
		// so graphServer is set for the whole time the superclass sees a root.
		graphLogin();
		super.doRootSet();
	}
	
	protected void doRootRemove() {
		super.doRootRemove();
		graphLogout();
	}

	
//	=======================================================
//	GraphLogin/Logout
//	=======================================================
	
	public void processLogin( Component child, Message m ) {
		// Only a container login whose inner message is a GraphLoginMsg is handled here; any other
		// login falls through to the superclass.
		if( m instanceof ContainerLoginMsg ) {
			ContainerLoginMsg ci = (ContainerLoginMsg)m;
			Message cm = ci.getMessage();
			if( cm instanceof GraphLoginMsg ) {
				 graphLogin( ci.getChild(), (GraphLoginMsg)cm );
				 return;
			}
		}
		super.processLogin( child, m );
	}
	
	/**
	 * Binds the client to its child, answers the message with this panel as server and the child's
	 * current size, then repaints the child's whole area in its own coordinates; the repaint is
	 * dropped if the child is hidden.
	 */
	private void graphLogin( Component child, GraphLoginMsg m ) {
		GraphClient client = m.getClient();
		client2child.put( client, child );
		getChildInfo( child ).client = client;

		m.setServer( this );
		
		Dimension childSize = getSize( child );
		m.setInitialSize( childSize );
		needPaint( client, new Rectangle( Point.ZERO, childSize ) );
	}
	
	/**
	 * An unknown client changes nothing; otherwise the child stays without a client, so its area
	 * is repainted and paintChild fills it with the placeholder colour.
	 */
	public void graphLogout( GraphClient client ) {
		Component child = getChildOfClient( client );
		client2child.remove( client );
		if( child == null )
			return;
		getChildInfo( child ).client = null;
		needPaint( getBounds( child ) );
	}
	
	
	private void graphLogin() {
		GraphLoginMsg m = new GraphLoginMsg( this );
		// The server and initial size are read back from the message once sendLogin returns, so
		// whichever handler answers must fill them in before then.
		sendLogin( m );

		graphServer = m.getServer();
		setSize( m.getInitialSize() );
	}
	
	private void graphLogout() {
		// Makes a logout without a prior login, or a second logout, a no-op.
		if( graphServer == null )
			return;
			
		graphServer.graphLogout( this );
		graphServer = null;
	}
	
//	=======================================================
//	GraphicsMaster/Client
//	=======================================================
	
	
	public Rectangle getAbsoluteRectangle() {
		// Needs a logged-in panel, since graphServer is used without a check.
		return new Rectangle( graphServer.getAbsolutePosition( this ), getSize() ); 
	}
	
	private Dimension size = Dimension.ZERO;

	private Runnable layoutChangeProc;
	
	/**
	 * Converts a rectangle in the client's own coordinates into this panel's, clips it to the
	 * child and forwards it. Example: child bounds (10,20,30,40) and r = (5,5,100,100) translate
	 * to (15,25,100,100), whose intersection with the child is (15,25,25,35).
	 */
	public void needPaint( GraphClient client, Rectangle r ) {
		if( Rectangle.hasField( r ) == false ) {
			return;
		}
		
		Component child = getChildOfClient( client );
		// A hidden child's requests are dropped; setVisible repaints its area when it is shown.
		if( isVisible( child ) == false ) {
			return;
		}
		
		Rectangle childBounds = getBounds( child );
		r = r.translate( childBounds.getX(), childBounds.getY() );
		r = r.getIntersection( childBounds );
		needPaint( r );
	}
	
	/**
	 * Adds the child's origin to this panel's absolute origin, so a child at (10,20) in a panel at
	 * (100,50) gives (110,70); without a server the panel counts as sitting at the origin.
	 */
	public Point getAbsolutePosition( GraphClient client ) {
		Component child = getChildOfClient( client );
		Rectangle bounds = getBounds( child );
		Point p = null;
		if( graphServer == null ) {
			p = new Point( bounds.getX(), bounds.getY() );
		} else {
			Point r = graphServer.getAbsolutePosition( this );
			p = new Point( bounds.getX() + r.getX(), bounds.getY() + r.getY() );
		}
		return p;
	}

	private void needPaint( Rectangle rect ) {
		// Before login and after logout, repaint requests are dropped.
		if( graphServer == null )
			return;
		graphServer.needPaint( this, rect );
	}
	
	/**
	 * The parent server calls this when the panel's size changes, and graphLogin calls it with the
	 * initial size; the whole new area is repainted.
	 */
	public void setSize( Dimension newSize ) {
		size = newSize;
		needPaint( getBounds() );
	}
	
	public Dimension getSize() {
		return size;
	}
	
	public Rectangle getBounds() {
		return new Rectangle( Point.ZERO, size );
	}
	
	/**
	 * Paints one child clipped to clipRect, through a sub-graphics whose origin is the child's
	 * top-left corner; a child without a client is filled with magenta instead. The caller's clip
	 * is saved first and restored at the end, so the next child starts from the same clip.
	 */
	private void paintChild( Component child,
							Rectangle childRect,
							Rectangle clipRect,
							Graphics g ) {

		Region s = g.getClip();
		g.setClip( clipRect.getX(), clipRect.getY(),
						clipRect.getW(), clipRect.getH() );

		Graphics helpgr = g.create(
								childRect.getX(), childRect.getY(),
								childRect.getW(), childRect.getH() );
		GraphClient client = getClientOfChild( child );
		
		if( client != null ) {
			client.paint( helpgr );
		} else {
			helpgr.setColor( Color.MAGENTA );
			Dimension size = getSize( child );
			helpgr.fillRect( 0, 0, size.getW(), size.getH() );
		}
		helpgr.dispose();
		g.setClip( s );
	}
	
	private boolean tryPaintOne( Graphics g, Rectangle graphRect) { 
		// Walks from the last child down, the last being topmost because paintMany paints in index
		// order. The first visible child that touches the area decides: if it covers all of
		// graphRect, only it is painted, with no background; if it covers only part, false sends
		// the caller to paintMany. For example, a clip of (0,0,10,10) over a top child at
		// (0,0,50,50) paints just that child.
		for( int i = getChildCount() - 1; i >= 0; i-- ) {
			Component child = getChild( i );
			if( isVisible( child ) == false )
				continue;

			Rectangle childRect = getBounds( child );
			Rectangle clipRect = graphRect.getIntersection( childRect );
			if( clipRect == null )
				continue;
			if( !clipRect.equals( graphRect ) )
				return false;

			paintChild( child, childRect, clipRect, g);
			return true;
		}
		return false;
	}
	
	private void paintMany( Graphics g, Rectangle graphRect) {
		// The background fills the whole area first, so gaps between children are cleared.
		g.setColor( backgroundColor );
		g.fillRect( graphRect.getX(), graphRect.getY(),
						graphRect.getW(), graphRect.getH() );
		
		// In ascending index order, later children overwrite earlier ones where they overlap.
		for( int i = 0; i < getChildCount(); i++ ) {
			Component child = getChild( i );
			
			if( isVisible( child ) == false )
				continue;

			Rectangle childRect = getBounds( child );
			Rectangle clipRect = graphRect.getIntersection( childRect );

			if( clipRect == null)
				continue;

			paintChild( child, childRect, clipRect, g );
		}
	}
	
	public void paint( Graphics g ) {
		// The clip bounds, in this panel's coordinates, mark the area to redraw.
		Rectangle graphRect = g.getClipBounds();
		if( tryPaintOne( g, graphRect ) == false ) {
			paintMany( g, graphRect );
		}
	}
	
	public void addLayoutChangeProc( Runnable proc ) {
		layoutChangeProc = ProcList.join( proc, layoutChangeProc );
	}
	
	public void removeLayoutChangeProc( Runnable proc ) {
		layoutChangeProc = ProcList.cut( layoutChangeProc, proc );
	}
	
	/**
	 * Fired after a child's visibility, bounds or stacking order changes while a root is present.
	 */
	private void sendLayoutChange() {
		ProcList.run( layoutChangeProc );
	}
	
//	=======================================================
//	Container Client impl
//	=======================================================

	private Component getChildOfClient( GraphClient client ) {
		// Null for a client that never logged in or was removed.
		return (Component)client2child.get( client );
	}
	
	private ChildInfo getChildInfo( Component child ){
		// Null for a child never reported through containerInsert.
		return (ChildInfo)ht.get( child );
	}
	 
	private GraphClient getClientOfChild( Component child ) {
		return getChildInfo( child ).client;
	}

	public int getChildCount() {
		return container.getChildCount();
	}

	public int getChildIndex( Component child ) {
		return container.getChildIndex( child );
	}

	public Component getChild( int index ) {
		return container.getChild( index );
	}

	public boolean isVisible( Component child ){
		return getChildInfo( child ).visible;
	}
		
	public void setVisible( Component child, boolean visible ) {
		ChildInfo ki = getChildInfo( child );
		
        // Setting the same value is a no-op: no repaint, no layout event.
        if( ki.visible == visible )
            return;
            
        ki.visible = visible;
        // Without a root the flag is stored, but nothing is repainted or announced.
        if( hasRoot() == false )
        	return;
        
        // The bounds are unchanged, so the one area is repainted whether the child appears or
        // disappears.
        needPaint( getBounds( child ) );
       	sendLayoutChange();
   }
    
	public Rectangle getBounds( Component child ) {
		return getChildInfo( child ).bounds;
	}
		
	public void setBounds( Component child, Rectangle newB ) {
		ChildInfo ki = getChildInfo( child );
       		Rectangle oldB = ki.bounds;

        // Equal bounds bring no size callback, repaint or event.
        if( oldB.equals( newB ) )
            return;
            
        ki.bounds = newB;
        // Without a root the client is not told of the new size; graphLogin hands it the current
        // size later.
        if( hasRoot() == false )
        	return;
        
        // The client hears only of size changes; a pure move leaves its coordinates alone, since
        // they are relative to its own corner.
        if( ki.client != null ) {
            Dimension newS = newB.getSize();
            Dimension oldS = oldB.getSize();
            if( !newS.equals( oldS ) )
                ki.client.setSize( newS );
        }
        
        if( isVisible( child ) == false )
            return;

       	// Both areas are repainted, so the vacated one is cleared and the new one drawn.
       	needPaint( oldB );
       	needPaint( newB );
        sendLayoutChange();
    }
    
    public Component getChildAt( Point point ) {
        // Hit-tests from the topmost child down, so overlapping children resolve to the one
        // painted last; hidden children never match, and null means no hit.
        for( int i = getChildCount() - 1; i >= 0; i-- ) {
        	Component child = getChild( i );
        	
        	if( isVisible( child ) == false )
        		continue;

        	Rectangle rect = getBounds( child );
        	if( rect.contains( point ) ) {
        		return child;
        	}
        }
        return null;
    }

	public Point getLocation( Component child ) {
		return getBounds( child ).getLocation();
	}
	
	public void setLocation( Component child, Point location ) {
		Rectangle bounds = getBounds( child );
		// Keeps the size and changes only the location, going through setBounds for its repaint
		// and events.
		setBounds( child, new Rectangle( location, bounds.getSize() ) );
	}

	public Dimension getSize( Component child ) {
		return getBounds( child ).getSize();
	}
	
	public void setSize( Component child, Dimension size ) {
		Rectangle bounds = getBounds( child );
		// Keeps the location and changes only the size, so setBounds also tells the client.
		setBounds( child, new Rectangle( bounds.getLocation(), size ) );
	}
		
	private class MyContainerClient implements ContainerClient {
		
		public void containerInsert( int index ) {
			// A new child starts hidden, with zero bounds and no client.
			ht.put( getChild( index ), new ChildInfo() );
		}
		
		public void containerMove( int srcIndex, int dstIndex ) {
			// Reads the child at dstIndex, so it expects the move to be done already; only the
			// stacking order changed, so the child's own area is repainted.
			Component child = getChild( dstIndex ); 
			if( isVisible( child ) == false ) {
				return;
			}
	
			needPaint( getBounds( child ) );
			sendLayoutChange();
		}
		
		public void containerRemove( int index ) {
			// Expects the child still to be at index; its area is repainted, even if hidden,
			// before its client mapping and record are dropped.
			Component child = getChild( index );
			needPaint( getBounds( child ) );
			GraphClient client = getClientOfChild( child );
			if( client != null )
				client2child.remove( client );
			ht.remove( child );
		}
	}

	private MyContainerClient myContainerClient = new MyContainerClient();

	/**
	 * Fill for areas that no child covers in paintMany.
	 */
	private Color backgroundColor = Color.WHITE;
	
	public Color getBackgroundColor(){
		return backgroundColor;
	}
	
	public void setBackgroundColor( Color color ){
		backgroundColor = color;
		// Repaints the whole panel so uncovered areas take the new colour.
		needPaint( getBounds() );
	}
}
