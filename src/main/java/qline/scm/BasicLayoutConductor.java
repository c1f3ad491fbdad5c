/*
 * Sits between an upper LayoutServer and a single child LayoutClient. It answers the child's
 * LayoutLoginMsg as its server, and its inner MyLayoutClient logs in upward while the conductor is
 * rooted. Its own preferred size always mirrors the child's, or is Dimension.ZERO without a child.
 * Recount requests travel up through MyLayoutClient, and the upper server's count calls travel
 * down to the child.
 */
package qline.scm;

import qline.basics.Message;

public class BasicLayoutConductor extends BasicConductor
        implements LayoutServer {

    private MyLayoutClient myLayoutClient;
    private LayoutClient layoutClient;


    public BasicLayoutConductor() {
        super();

        myLayoutClient = new MyLayoutClient();
    }


    protected void processLogin(Component child, Message m) {
        if (m instanceof LayoutLoginMsg) {
            layoutLogin(child, (LayoutLoginMsg)m);
        }
        else {
            super.processLogin(child, m);
        }
    }


    protected void doRootSet() {
        myLayoutClient.layoutLogin(this);

        super.doRootSet();
    }


    protected void doRootRemove() {
        super.doRootRemove();

        myLayoutClient.layoutLogout();
    }


    private void layoutLogin(Component child, LayoutLoginMsg m) {
        // There is a single slot, so a second child login replaces the first client.
        layoutClient = m.getClient();

        m.setServer(this);

        clientPrefSizeChange();
    }


    public void layoutLogout(LayoutClient client) {
        layoutClient = null;

        clientPrefSizeChange();
    }


    public void setPrefSize(Dimension newPrefSize) {
        myLayoutClient.setPrefSize(newPrefSize);
    }


    public Dimension getClientPrefSize()
    {
        if (layoutClient == null) {
            return Dimension.ZERO;
        }

        return layoutClient.getPrefSize();
    }


    public Dimension getPrefSize() {
        return myLayoutClient.getPrefSize();
    }


    public Dimension getPrefSizeForSize(Dimension size) {
        if (layoutClient == null) {
            return size;
        }

        return layoutClient.getPrefSizeForSize(size);
    }


    // методы LayoutClient'а:


    public void countPrefSize() {
        if (layoutClient == null) {
            return;
        }

        layoutClient.countPrefSize();
    }


    public void countLayout() {
        if (layoutClient == null) {
            return;
        }

        layoutClient.countLayout();
    }


    // методы LayoutServer'а:


    public void needPrefSize(LayoutClient client) {
        myLayoutClient.needPrefSize();
    }


    public void needLayout(LayoutClient client) {
        myLayoutClient.needLayout();
    }


    /**
     * For example, the child's size changes to 30×20 and prefSizeChange lands here. setPrefSize
     * hands 30×20 to MyLayoutClient, which compares it with the stored size and notifies the upper
     * server only if it differs.
     */
    public void clientPrefSizeChange() {
        setPrefSize(getClientPrefSize());
    }


    // LayoutServer.prefSizeChange():
    public void prefSizeChange(LayoutClient client) {
        clientPrefSizeChange();
    }


    private class MyLayoutClient extends BasicLayoutClient {

        /**
         * The flag set by needPrefSize is cleared before the child counts, so a request the child
         * raises during its count is forwarded again.
         */
        public void countPrefSize() {
            super.countPrefSize();
            BasicLayoutConductor.this.countPrefSize();
        }


        public void countLayout() {
            super.countLayout();
            BasicLayoutConductor.this.countLayout();
        }


        public Dimension getPrefSizeForSize(Dimension dim) {
            Dimension d = super.getPrefSizeForSize(dim);

            d = BasicLayoutConductor.this.getPrefSizeForSize(dim);
            return d;
        }

    }

}
