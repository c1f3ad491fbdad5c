/*
 * A one-child container that stands between a parent and a child in three login-based protocols:
 * graphics, mouse and layout. Once rooted, it logs in upward through sendLogin, and it answers as
 * the server when the child's login messages reach processLogin. Paint requests from the child are
 * shifted into panel coordinates and clipped to childBounds, and mouse input from above is turned
 * into enter, exit, move and drag calls relative to the child. Layout needs are flagged and
 * reported upward once, until countPrefSize or countLayout clears them.
 */
package qline.scm;

import qline.basics.Message;
import qline.basics.MethodProc;

public class SimplePanel extends BasicConductor
	implements GraphServer, GraphClient,
	           LayoutServer, LayoutClient,
	           MouseServer, MouseClient {


	/**
	 * Each handler stores the child as client and answers with this panel as server; any other
	 * message goes to the superclass.
	 */
	public void processLogin(Component child, Message m) {
		if (m instanceof GraphLoginMsg) {
			graphLogin(child, (GraphLoginMsg)m);
		} else if (m instanceof MouseLoginMsg) {
			mouseLogin(child, (MouseLoginMsg)m);
		} else if (m instanceof LayoutLoginMsg) {
			layoutLogin(child, (LayoutLoginMsg)m);
		} else {
			super.processLogin(child, m);
		}
	}

	/**
	 * graphLogin may call setSize, whose needLayout returns early because layoutServer is still
	 * null; layoutLogin then raises the layout flag itself.
	 */
	protected void doRootSet() {
		mouseLogin();
		graphLogin();
		layoutLogin();
		super.doRootSet();
	}

	/**
	 * Clearing each server reference makes later needPaint and needLayout calls return early.
	 */
	protected void doRootRemove() {
		super.doRootRemove();
		mouseLogout();
		graphLogout();
		layoutLogout();
	}


	/**
	 * childBounds is kept in this panel's coordinates.
	 */
	private boolean childVisible = true;
	private Rectangle childBounds = Rectangle.ZERO;

	public boolean isChildAt(Point point) {
		if (isChildVisible()) {
			Rectangle rect = getChildBounds();
			if (rect.contains(point)) {
				return true;
			}
		}
		return false;
	}

	public Point getChildLocation() {
		return getChildBounds().getLocation();
	}

	public void setChildLocation(Point location) {
		Rectangle bounds = getChildBounds();
		setChildBounds(new Rectangle(location, bounds.getSize()));
	}

	public Dimension getChildSize() {
		return getChildBounds().getSize();
	}

	public void setChildSize(Dimension size) {
		Rectangle bounds = getChildBounds();
		setChildBounds(new Rectangle(bounds.getLocation(), size));
	}

	public boolean isChildVisible() {
		return childVisible;
	}

	public void setChildVisible(boolean visible) {
		// Setting the same value does no work; a real change recounts the mouse and repaints the
		// child area.
		if (childVisible == visible) {
			return;
		}
		childVisible = visible;
		needMouseRecount();
		needPaint(getChildBounds());
	}

	public Rectangle getChildBounds() {
		return childBounds;
	}

	public void setChildBounds(Rectangle newB) {
		Rectangle oldB = childBounds;
		if (oldB.equals(newB)) {
			return;
		}
		childBounds = newB;

		Dimension newS = newB.getSize();
		// Only a change of size is pushed to the child's graph client; a pure move is not.
		if (!newS.equals(oldB.getSize())) {
			if (graphClient != null) {
				graphClient.setSize(newS);
			}
		}

		// Both the old and the new area are repainted, so the vacated part gets background.
		if (isChildVisible()) {
			needMouseRecount();
			needPaint(oldB);
			needPaint(newB);
		}
	}


	private Color backgroundColor = Color.WHITE;
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		needPaint(getBounds());
	}


	private GraphServer graphServer;
	private GraphClient graphClient;

	protected void paintOver(Graphics g) {

	}

	protected void paintUnder(Graphics g) {
		g.setColor(getBackgroundColor());

		Rectangle r = g.getClipBounds();
		g.fillRect(r.getX(), r.getY(), r.getW(), r.getH());
	}

	private void graphLogin() {
		GraphLoginMsg graphLoginMsg = new GraphLoginMsg(this);
		sendLogin(graphLoginMsg);
		graphServer = graphLoginMsg.getServer();
		if (graphServer != null) {
			setSize(graphLoginMsg.getInitialSize());
		}
	}

	private void graphLogout() {
		if (graphServer == null) {
			return;
		}
		graphServer.graphLogout(this);
		graphServer = null;
	}

	/**
	 * The reply gives the child its current size.
	 */
	private void graphLogin(Component child, GraphLoginMsg m) {
		graphClient = m.getClient();
		m.setServer(this);
		m.setInitialSize(getChildSize());
	}

	/**
	 * Repainting the whole panel makes paintChild draw the child area with its no-client fill.
	 */
	public void graphLogout(GraphClient client) {
		graphClient = null;
		needPaint(getBounds());
	}

	private Rectangle thisBounds = Rectangle.ZERO;

	public Dimension getSize() {
		return thisBounds.getSize();
	}

	public Rectangle getBounds() {
		return thisBounds;
	}

	public void needPaint(GraphClient client, Rectangle r) {
		if (!Rectangle.hasField(r)) {
			return;
		}

		if (!isChildVisible()) {
			return;
		}

		// r comes in child coordinates. With the child at (10,20) sized 50x30, r (40,25,20,10)
		// becomes (50,45,20,10) and is clipped to (50,45,10,5).
		Rectangle childBounds = getChildBounds();
		r = r.translate(childBounds.getX(), childBounds.getY());
		r = r.getIntersection(childBounds);
		needPaint(r);
	}

	public Point getAbsolutePosition(GraphClient client) {
		Rectangle bounds = getChildBounds();
		Point p = null;
		// Without a graph server, the position is relative to this panel only.
		if (graphServer == null) {
			p = new Point(bounds.getX(), bounds.getY());
		} else {
			Point r = graphServer.getAbsolutePosition(this);
			p = new Point(bounds.getX() + r.getX(), 
			              bounds.getY() + r.getY());
		}
		return p;
	}

	protected void needPaint() {
		needPaint(getBounds());
	}

	protected void needPaint(Rectangle r) {
		if (graphServer == null) {
			return;
		}
		if (!Rectangle.hasField(r)) {
			return;
		}
		graphServer.needPaint(this, r);
	}

	public void setSize(Dimension d) {
		// The bounds always start at (0,0), so the panel works in local coordinates.
		thisBounds = new Rectangle(Point.ZERO, d);
		needPaint();
		needLayout();
	}

	private void paintChild(Rectangle clipRect, Graphics g) {
		// The caller's clip is saved and restored around the child drawing. The child draws
		// through a Graphics whose origin is the child's corner.
		Region s = g.getClip();

		Rectangle childRect = getChildBounds();
		g.setClip(clipRect.getX(), clipRect.getY(), 
		          clipRect.getW(), clipRect.getH());


		Graphics helpgr = g.create(childRect.getX(), childRect.getY(), 
		                           childRect.getW(), childRect.getH());
		if (graphClient != null) {
			graphClient.paint(helpgr);
		} else {
			helpgr.setColor(Color.MAGENTA);
			Dimension size = getChildSize();
			helpgr.fillRect(0, 0, size.getW(), size.getH());
		}
		helpgr.dispose();

		g.setClip(s);
	}

	public void paint(Graphics g) {
		Rectangle graphRect = g.getClipBounds();

		Rectangle childClip = null;
		if (isChildVisible()) {
			childClip = graphRect.getIntersection(getChildBounds());
		}

		// Background is painted unless the child covers the whole clip; childClip stays null when
		// the child is hidden, so that case also paints the background.
		if (!graphRect.equals(childClip)) {
			paintUnder(g);
		}
		if (Rectangle.hasField(childClip)) {
			paintChild(childClip, g);
		}
		paintOver(g);
	}


	private MouseServer mouseServer;
	private MouseClient mouseClient;
	/**
	 * True while the child has been sent mouseEnter and not yet mouseExit.
	 */
	private boolean clientMoused;
	// could be null as we could be mouse exited
	private Point mousePoint;
	/**
	 * The over flag from the last drag reported from above.
	 */
	private boolean mouseDragOver;
	/**
	 * 0 means no button is held.
	 */
	private int mouseButton;
	// if mouse dragged -> set to childLoc during press
	private Point dragLoc;

	private void mouseLogin() { 
		MouseLoginMsg mouseLoginMsg = new MouseLoginMsg(this);
		sendLogin(mouseLoginMsg);
		mouseServer = mouseLoginMsg.getServer();
	}

	private void mouseLogout() {
		if (mouseServer == null) {
			return;
		}
		mouseServer.mouseLogout(this);
		mouseServer = null;
		mousePoint = null;
		mouseButton = 0;
	}

	private void mouseLogin(Component child, MouseLoginMsg m) {
		mouseClient = m.getClient();
		m.setServer(this);
		// The recount lets a newly logged-in child receive mouseEnter if the pointer is already
		// over it.
		needMouseRecount();
	}

	public void mouseLogout(MouseClient client) {
		// Calls from other clients are ignored, and any pending recount is dropped.
		if (client != mouseClient) {
			return;
		}
		mouseClient = null;
		clientMoused = false;
		dragLoc = null;
		if (needRecountItem != null) {
			needRecountItem.remove();
			needRecountItem = null;
		}
	}

	private void mouseLocChange() {
		// While a button is held, only a child that was entered at press gets drags, measured from
		// dragLoc, so moving the child during the drag does not shift the points.
		if (mouseButton != 0) {
			// mouse pressed
			if (!clientMoused) {
				return;
			}

			boolean over = mouseDragOver &&
			                 getChildBounds().contains(mousePoint);
			Point point = getMousePoint(dragLoc);
			mouseClient.mouseDrag(point, over);
			return;
		} 

		// mouse released

		if (mousePoint == null) {
			if (!clientMoused) {
				return;
			}

			mouseClient.mouseExit();
			clientMoused = false;
			return;
		} 

		// might not have mouse client
		if (mouseClient == null) {
			return;
		}

		// mouse moved
		{
			boolean moused = isChildAt(mousePoint);
			// On a crossing, the child gets mouseExit if it was entered and mouseEnter if it is
			// now under the pointer; that recount sends no move.
			if (moused != clientMoused) {
				if (clientMoused) {
					mouseClient.mouseExit();
				}
				clientMoused = moused;
				if (!clientMoused) {
					return;
				}

				Point point = getMousePoint(getChildLocation());
				mouseClient.mouseEnter(point);
				return;
			} 
		} 

		if (!clientMoused) {
			return;
		}
		Point point = getMousePoint(getChildLocation());
		mouseClient.mouseMove(point);
	}

	private Point getMousePoint(Point childLoc) {
		if (childLoc == null) {
			System.out.println("BUG: qline.scm.SimplePanel.getMousePoint()");
			return null;
		}
		Point point = mousePoint;
		// Converts to child coordinates, e.g. the mouse at (30,40) with the child at (10,20) gives
		// (20,20).
		point = point.translate(-childLoc.getX(), -childLoc.getY());
		return point;
	}

	public void mouseEnter(Point point) {
		mousePoint = point;
		mouseRecount();
	}

	public void mouseExit() {
		mousePoint = null;
		mouseRecount();
	}

	public void mouseMove(Point point) {
		mousePoint = point;
		mouseRecount();
	}

	/**
	 * Doesn't require recount.
	 */
	public void mouseClick(int button, int clickCount) {
		if (!clientMoused) {
			return;
		}
		mouseClient.mouseClick(button, clickCount);
	}

	/**
	 * Doesn't require recount.
	 */
	public void mouseWheel(int units) {
		if (!clientMoused) {
			return;
		}
		mouseClient.mouseWheel(units);
	}

	public void mousePress(int button) {
		// The button is recorded even when the child is not entered, so no enter happens until
		// release.
		mouseButton = button;

		if (!clientMoused) {
			return;
		}

		dragLoc = getChildLocation();
		mouseClient.mousePress(button);
	}

	public void mouseRelease() {
		// The recount after release can deliver an enter or exit that was held back during the
		// press.
		mouseButton = 0;

		if (clientMoused) {
			mouseClient.mouseRelease();
			dragLoc = null;
		}
		mouseRecount();
	}

	public void mouseDrag(Point point, boolean over) {
		mouseDragOver = over;
		mousePoint = point;
		mouseRecount();
	}

	/**
	 * Recounts caused by child location changes are postponed
	 * through the proc queue, so several changes cause only one recount.
	 */
	private Runnable mouseRecountProc = new MethodProc(this, "mouseRecount");
	/**
	 * The pending queued recount, or null when none is pending.
	 */
	private ProcQueue.Item needRecountItem;

	public void mouseRecount() {
		// A direct recount cancels any queued one, so the two never run twice.
		if (needRecountItem != null) {
			needRecountItem.remove();
			needRecountItem = null;
		}

		if (mouseClient == null) {
			return;
		}

		mouseLocChange();
	}

	public void needMouseRecount() {
		// Without a root nothing is queued, and at most one item is pending at a time.
		if (!hasRoot()) {
			return;
		}
		if (needRecountItem != null) {
			return;
		}
		needRecountItem = getRoot().getProcQueue().postProc(mouseRecountProc);
	}


	private LayoutServer layoutServer;
	private LayoutClient layoutClient;

	protected void doCountPrefSize() {
	}

	protected void doCountLayout() {
	}

	private Dimension prefSize = Dimension.ZERO;
	/**
	 * needLayout and needPrefSize mark this panel's own pending work, the Send flags mark a
	 * request already sent upward, and the child flags mark requests from the child.
	 */
	private boolean needLayout;
	private boolean needPrefSize;
	private boolean needLayoutSend;
	private boolean needPrefSizeSend;
	private boolean childNeedLayout;
	private boolean childNeedPrefSize;

	private void layoutLogin() {
		LayoutLoginMsg layoutLoginMsg = new LayoutLoginMsg(this);
		sendLogin(layoutLoginMsg);
		layoutServer = layoutLoginMsg.getServer();
		// The new server at once gets requests for both counts.
		needLayout();
		needPrefSize();
	}

	private void layoutLogout() {
		if (layoutServer == null) {
			return;
		}
		layoutServer.layoutLogout(this);
		layoutServer = null;
		// Clearing the flags makes the next login request the counts again.
		needPrefSize = false;
		needPrefSizeSend = false;
		needLayout = false;
		needLayoutSend = false;
	}

	private void layoutLogin(Component child, LayoutLoginMsg m) {
		layoutClient = m.getClient();
		m.setServer(this);
		needPrefSize();
		needLayout();
	}

	public void layoutLogout(LayoutClient client) {
		layoutClient = null;
		childNeedLayout = false;
		childNeedPrefSize = false;
		needPrefSize();
		needLayout();
	}

	protected void setPrefSize(Dimension newPrefSize) {
		// The server hears only about real changes.
		if (prefSize.equals(newPrefSize)) {
			return;
		}
		prefSize = newPrefSize;
		if (layoutServer == null) {
			return;
		}
		layoutServer.prefSizeChange(this);
	}

	public Dimension getPrefSize() {
		return prefSize;
	}

	public Dimension getPrefSizeForSize(Dimension size) {
		if (layoutClient == null) {
			// Without a layout client the offered size is returned unchanged.
			return size;
		}
		return layoutClient.getPrefSizeForSize(size);
	}

	public final Dimension getChildPrefSize() {
		if (layoutClient == null) {
			return Dimension.ZERO;
		}
		return layoutClient.getPrefSize();
	}

	public final Dimension getChildPrefSizeForSize(Dimension size) {
		if (layoutClient == null) {
			return size;
		}
		return layoutClient.getPrefSizeForSize(size);
	}

	private void sendNeedPrefSize() {
		if (layoutServer == null) {
			return;
		}
		// At most one request goes upward until the matching count method resets the Send flag.
		if (needPrefSizeSend) {
			return;
		}
		needPrefSizeSend = true;
		layoutServer.needPrefSize(this);
	}

	private void sendNeedLayout() {
		if (layoutServer == null) {
			return;
		}
		if (needLayoutSend) {
			return;
		}
		needLayoutSend = true;
		layoutServer.needLayout(this);
	}

	protected void needPrefSize() {
		if (layoutServer == null) {
			return;
		}
		if (needPrefSize) {
			return;
		}
		needPrefSize = true;
		sendNeedPrefSize();
	}

	protected void needLayout() {
		if (layoutServer == null) {
			return;
		}
		if (needLayout) {
			return;
		}
		needLayout = true;
		sendNeedLayout();
	}

	public void countPrefSize() {
		// The child is counted first, so doCountPrefSize can read its fresh size through
		// getChildPrefSize.
		if (childNeedPrefSize) {
			layoutClient.countPrefSize();
			childNeedPrefSize = false;
		}

		if (needPrefSize) {
			doCountPrefSize();
			needPrefSize = false;
		}

		needPrefSizeSend = false;
	}

	public void countLayout() {
		// The panel's own layout runs before the child's, since it may set the child's bounds.
		if (needLayout) {
			doCountLayout();
			needLayout = false;
		}

		if (childNeedLayout) {
			layoutClient.countLayout();
			childNeedLayout = false;
		}

		needLayoutSend = false;
	}

	public void needPrefSize(LayoutClient client) {
		childNeedPrefSize = true;
		sendNeedPrefSize();
	}

	public void needLayout(LayoutClient client) {
		childNeedLayout = true;
		sendNeedLayout();
	}

	public void prefSizeChange(LayoutClient client) {
		// A change in the child's preferred size requires both counts again for this panel.
		needPrefSize();
		needLayout();
	}
}
