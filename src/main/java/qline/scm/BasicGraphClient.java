/*
 * Default graph client that logs in by sending a GraphLoginMsg through its host component and then
 * keeps the answering server. Repaint requests and absolute position go through that server; while
 * logged out they do nothing, and the position is zero. paint draws nothing.
 */
package qline.scm;

/**
 * A basic implementation of <code>GraphClient</code> interface.
 *
 */
public class BasicGraphClient
    implements GraphClient
{
    private GraphServer graphServer;

    private Dimension size = Dimension.ZERO;

    public GraphServer getGraphServer() {
        return graphServer;
    }

    public Dimension getSize() {
        return size;
    }

    public Rectangle getBounds() {
        // Bounds are in the client's own coordinates, so the origin is zero and only the size
        // varies.
        return new Rectangle(Point.ZERO, getSize());
    }

    public void graphLogin(Component host) {
        GraphLoginMsg m = new GraphLoginMsg(this);
        host.sendLogin(m);
        graphServer = m.getServer();
        // The initial size is taken only when some server answered the login; otherwise the size
        // stays as it was, ZERO for a new client.
        if (graphServer != null)
            setSize(m.getInitialSize());
    }

    public Point getAbsolutePosition() {
        if (graphServer == null)
            return Point.ZERO;
        return graphServer.getAbsolutePosition(this);
    }

    public void graphLogout() {
        if (graphServer == null)
            return;
        graphServer.graphLogout(this);
        // Clearing the server turns later repaint requests into no-ops and makes the position zero
        // again.
        graphServer = null;
    }

    public void setSize(Dimension d) {
        size = d;
    }

    public void paint(Graphics g) {
    }

    public void needPaint() {
        needPaint(getBounds());
    }

    public void needPaint(Rectangle rect) {
        if (graphServer == null)
            return;
        graphServer.needPaint(this, rect);
    }
}
