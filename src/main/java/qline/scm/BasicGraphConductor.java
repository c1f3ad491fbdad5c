/*
 * Acts as graph server for a single child while being a graph client of its own parent through the
 * inner MyGraphClient. doRootSet logs that inner client in before the base class work, and
 * doRootRemove logs it out afterwards. Size changes and paint calls from the parent pass through
 * MyGraphClient into setSize and paint, which hand them to the child. The child's repaint requests
 * go upward with the rectangle unchanged, and its absolute position equals the conductor's own, so
 * parent and child share an origin.
 */
package qline.scm;

import qline.basics.Message;

/**
 * A basic implementation of <code>GraphServer</code> interface.
 *
 */
public class BasicGraphConductor
    extends BasicConductor
    implements GraphServer
{

    /**
     * Inner client through which the parent reaches this conductor; it keeps BasicGraphClient's
     * state and then forwards to the outer methods.
     */
    private class MyGraphClient
        extends BasicGraphClient
    {
        public void setSize(Dimension d) {
            super.setSize(d);
            BasicGraphConductor.this.setSize(d);
        }

        public void paint(Graphics g) {
            super.paint(g);
            BasicGraphConductor.this.paint(g);
        }
    }

    private MyGraphClient myGraphClient = new MyGraphClient();
    /**
     * Only one child is kept, so a later login replaces the earlier one, and any logout clears it
     * whatever client is passed.
     */
    private GraphClient graphClient;

    public GraphServer getGraphServer() {
        return myGraphClient.getGraphServer();
    }

    public Dimension getSize() {
        return myGraphClient.getSize();
    }

    public Rectangle getBounds() {
        return myGraphClient.getBounds();
    }

    public GraphClient getGraphClinet() {
        return graphClient;
    }

    protected void processLogin(Component child,
                                Message m)
    {
        if (m instanceof GraphLoginMsg)
            graphLogin(child, (GraphLoginMsg)m);
        else
            super.processLogin(child, m);
    }

    protected void doRootSet() {
        myGraphClient.graphLogin(this);
        super.doRootSet();
    }

    protected void doRootRemove() {
        super.doRootRemove();
        myGraphClient.graphLogout();
    }

    //-- interface GraphServer

    public void graphLogin(Component child, GraphLoginMsg m) {
        graphClient = m.getClient();
        m.setServer(this);
        // The child starts at the conductor's current size and gets a full-bounds repaint right
        // after logging in.
        m.setInitialSize(getSize());
        needPaint(graphClient, getBounds());
    }

    public void graphLogout(GraphClient client) {
        graphClient = null;
    }

    public void needPaint(GraphClient client, Rectangle rect) {
        myGraphClient.needPaint(rect);
    }

    public Point getAbsolutePosition(GraphClient client) {
        return myGraphClient.getAbsolutePosition();
    }

    public Point getAbsolutePosition() {
        return myGraphClient.getAbsolutePosition();
    }

    public void paint(Graphics g) {
        if (graphClient == null)
            return;
        graphClient.paint(g);
    }

    public void setSize(Dimension d) {
        if (graphClient == null)
            return;
        graphClient.setSize(d);
    }
}
