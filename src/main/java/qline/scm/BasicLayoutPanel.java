/*
 * Layout panel that is a LayoutServer for the children of a GraphPanel's container and a
 * LayoutClient of its own upper server. Per-child ChildInfo records are created and dropped by the
 * container callbacks, and client2child maps each logged-in child client back to its component.
 * Child requests are queued in two pending lists and forwarded upward once per round. When the
 * upper server calls countPrefSize and countLayout, the queued children are counted and the
 * subclass hooks run. Constraint, size and container changes all funnel into needPrefSize and
 * needLayout.
 */
package qline.scm;

import qline.basics.FinalList;
import qline.basics.HashTable;
import qline.basics.Message;

public class BasicLayoutPanel extends ConductorWithChild
        implements LayoutClient, LayoutServer {

    /**
     * Empty hook where subclasses place the children; it runs before the queued children's own
     * countLayout.
     */
    protected void doCountLayout() {
    }

    /**
     * Empty hook for the panel's preferred size; it runs after the queued children have counted
     * theirs.
     */
    protected void doCountPrefSize() {
    }

    /**
     * Per-child record. Its two flags mark that the child's client is already in the matching
     * pending list, so it is queued at most once per round.
     */
    private static class ChildInfo {
        LayoutClient client;
        Object constraints;
        Object pixelswanted;
        boolean needPrefSize;
        boolean needLayout;
    }

    private HashTable ht = new HashTable();
    private HashTable client2child = new HashTable();

    private LayoutServer layoutServer;


    private Container container;
    private GraphPanel graphPanel;


    /**
     * Java runs field initializers in textual order before the constructor body, so
     * myGraphConductor and myContainerClient are already set here even though they are declared
     * further down.
     */
    public BasicLayoutPanel(GraphPanel graphPanel) {
        this.graphPanel = graphPanel;
        container = graphPanel.getContainer();

        setConductorBody(myGraphConductor);
        container.containerLogin(myContainerClient);
    }


    /**
     * Login comes before super.doRootSet and logout after super.doRootRemove, so the panel stays
     * connected upward for the whole span in which the base class treats it as rooted.
     */
    protected void doRootSet() {
        layoutLogin();

        super.doRootSet();
    }


    protected void doRootRemove() {
        super.doRootRemove();

        layoutLogout();
    }


    protected void doChildSet() {
        super.doChildSet();

        myGraphConductor.setChild(getChild());
    }


    protected void doChildRemove() {
        myGraphConductor.removeChild();

        super.doChildRemove();
    }


    /**
     * A child's layout login arrives wrapped in a ContainerLoginMsg and is handled with the
     * wrapper's child. Any other message, wrapped or not, goes to the base class whole.
     */
    public void processLogin(Component child, Message m) {
        if (m instanceof ContainerLoginMsg) {
            ContainerLoginMsg ci = (ContainerLoginMsg)m;
            Message cm = ci.getMessage();

            if (cm instanceof LayoutLoginMsg) {
                layoutLogin(ci.getChild(), (LayoutLoginMsg)cm);
                return;
            }
        }

        super.processLogin(child, m);
    }


    private Component getChildOfClient(LayoutClient client) {
        return (Component)client2child.get(client);
    }


    private ChildInfo getChildInfo(Component child) {
        return (ChildInfo)ht.get(child);
    }


    private LayoutClient getClientOfChild(Component child)
    {
        return getChildInfo(child).client;
    }


    public Object getConstraints(Component child) {
        return getChildInfo(child).constraints;
    }


    /**
     * Storing a constraint requests both recounts; without an upper server these calls return
     * without effect.
     */
    public void setConstraints(Component child,
            Object constraints) {
        getChildInfo(child).constraints = constraints;

        needPrefSize();
        needLayout();
    }


    public void setPixelConstraints(Component child,
            Object constraints) {
        getChildInfo(child).pixelswanted = constraints;

        needPrefSize();
        needLayout();
    }


    public Object getPixelsWanted(Component child) {
        return getChildInfo(child).pixelswanted;
    }


    public int getChildCount() {
        return graphPanel.getChildCount();
    }


    public Component getChild(int index) {
        return graphPanel.getChild(index);
    }


    public int getChildIndex(Component child) {
        return graphPanel.getChildIndex(child);
    }


    public Component getChildAt(Point point) {
        return graphPanel.getChildAt(point);
    }


    public Point getLocation(Component child) {
        return graphPanel.getLocation(child);
    }


    public void setLocation(Component child, Point location) {
        graphPanel.setLocation(child, location);
    }


    public Dimension getSize(Component child) {
        return graphPanel.getSize(child);
    }


    public void setSize(Component child, Dimension size) {
        graphPanel.setSize(child, size);
    }


    public boolean isVisible(Component child) {
        return graphPanel.isVisible(child);
    }


    public void setVisible(Component child, boolean visible) {
        graphPanel.setVisible(child, visible);
    }


    public Rectangle getBounds(Component child) {
        return graphPanel.getBounds(child);
    }


    public void setBounds(Component child, Rectangle newB) {
        graphPanel.setBounds(child, newB);
    }


    public void moveChild(int srcIndex, int dstIndex) {
        container.move(srcIndex, dstIndex);
    }


    /**
     * needPrefSize and needLayout mark the panel's own recount as pending. The ...Send flags mark
     * that a request is already with the upper server, so a burst of requests sends one message
     * until the count methods reset them.
     */
    private Dimension prefSize;
    private boolean needLayout;
    private boolean needPrefSize;
    private boolean needLayoutSend;
    private boolean needPrefSizeSend;


    private FinalList needLayoutList;
    private FinalList needPrefSizeList;


    {
        prefSize = Dimension.ZERO;

        needLayoutList = FinalList.ZERO;
        needPrefSizeList = FinalList.ZERO;
    }


    /**
     * sendLogin may find no server; the two calls below then return at once and nothing is marked.
     */
    private void layoutLogin() {
    LayoutLoginMsg layoutLoginMsg = new LayoutLoginMsg(this);
        sendLogin(layoutLoginMsg);

        layoutServer = layoutLoginMsg.getServer();

        // условие layoutServer == null здесь возможно
    needLayout();
    needPrefSize();
    }


    private void layoutLogout() {
    if (layoutServer == null) {
        return;
    }

        layoutServer.layoutLogout(this);

        layoutServer = null;

        // The flags are cleared so a later login starts clean; a stale ...Send flag would stop
        // requests from reaching the new server.
        needPrefSizeSend = false;
        needLayoutSend = false;

        needPrefSize = false;
        needLayout = false;
    }


    private void layoutLogin(Component child, LayoutLoginMsg m) {
        // This needs the ChildInfo that containerInsert created for this child. The client is
        // recorded in both directions so its later requests can be traced back to its component.
        client2child.put(m.getClient(), child);
        getChildInfo(child).client = m.getClient();

        m.setServer(this);

        needPrefSize();
        needLayout();
    }


    public void layoutLogout(LayoutClient client) {
        Component child = getChildOfClient(client);
    client2child.remove(client);
    ChildInfo ci = getChildInfo(child);
    ci.client = null;

    // A queued client is taken off its pending list so the count methods never call a client that
    // has logged out.
    if (ci.needPrefSize) {
        needPrefSizeList = needPrefSizeList.remove(client);
        ci.needPrefSize = false;
    }

    if (ci.needLayout) {
        needLayoutList = needLayoutList.remove(client);
        ci.needLayout = false;
    }

    needPrefSize();
    needLayout();
    }


    public void setPrefSize(Dimension newPrefSize) {
    if (prefSize.equals(newPrefSize)) {
        return;
    }

    prefSize = newPrefSize;

    if (layoutServer == null)
    {
        return;
    }

        layoutServer.prefSizeChange(this);
    }


    public Dimension getPrefSize() {
    return prefSize;
    }


    public Dimension getPrefSizeForSize(Dimension dim) {
    return dim;
    }


    /**
     * A child with no logged-in layout client counts as Dimension.ZERO; the overload below returns
     * the given size unchanged in that case.
     */
    public final Dimension getPrefSize(Component child)
    {
        LayoutClient c = getClientOfChild(child);
        if (c == null) {
        return Dimension.ZERO;
        }

        return c.getPrefSize();
    }


    public final Dimension getPrefSizeForSize(Component child, Dimension dim)
    {
        LayoutClient c = getClientOfChild(child);
        if (c == null) return dim;

        return c.getPrefSizeForSize(dim);
    }


    private void sendNeedPrefSize() {
    if (layoutServer == null) {
        return;
    }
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


    /**
     * Unlike BasicLayoutClient, no flag is kept while logged out: the request is dropped, and
     * layoutLogin asks for both recounts afresh.
     */
    public void needPrefSize() {
        if (layoutServer == null) {
            // клиент пока не приклеен к серверу
            return;
        }

    if (needPrefSize) {
        return;
    }

    needPrefSize = true;

    sendNeedPrefSize();
    }


    public void needLayout() {
    if (layoutServer == null) {
            // клиент пока не приклеен к серверу
        return;
    }

    if (needLayout) {
        return;
    }

    needLayout = true;

    sendNeedLayout();
    }


    /**
     * Children count first, then the panel's own hook. Each child's flag is cleared before its
     * count, so a new request made during that count queues it again and the loop counts it again.
     * The hook runs only if the panel itself was marked.
     */
    public void countPrefSize() {
        while (needPrefSizeList.getLength() > 0)
    {
            LayoutClient c = (LayoutClient)needPrefSizeList.getValue();
        needPrefSizeList = needPrefSizeList.getSufix();

        Component child = getChildOfClient(c);
        ChildInfo ci = getChildInfo(child);
        ci.needPrefSize = false;

        c.countPrefSize();
    }

    if (needPrefSize) {
        doCountPrefSize();
        needPrefSize = false;
    }

    needPrefSizeSend = false;
    }


    /**
     * The panel's own layout runs before the queued children, the reverse of countPrefSize, so
     * sizes a subclass assigns in doCountLayout are in place when the children lay out.
     */
    public void countLayout() {
    if (needLayout) {
        doCountLayout();
        needLayout = false;
    }

        while (needLayoutList.getLength() > 0)
    {
            LayoutClient c = (LayoutClient)needLayoutList.getValue();
        needLayoutList = needLayoutList.getSufix();

        Component child = getChildOfClient(c);
        ChildInfo ci = getChildInfo(child);
        ci.needLayout = false;

        c.countLayout();
    }

    needLayoutSend = false;
    }


    // сигнал от клиента, что ему требуется пересчёт предпочтительного размера:
    public void needPrefSize(LayoutClient client) {
        // Repeated requests before the next count are ignored. The panel's own needPrefSize flag
        // is not set, so doCountPrefSize runs only if needPrefSize() was also called.
        Component child = getChildOfClient(client);
    ChildInfo ci = getChildInfo(child);
    if (ci.needPrefSize) {
        return;
    }

    ci.needPrefSize = true;
    needPrefSizeList = new FinalList(client, needPrefSizeList);

    sendNeedPrefSize();
    }


    public void needLayout(LayoutClient client) {
        Component child = getChildOfClient(client);
    ChildInfo ci = getChildInfo(child);
    if (ci.needLayout) {
        return;
    }

    ci.needLayout = true;
    needLayoutList = new FinalList(client, needLayoutList);

    sendNeedLayout();
    }


    // каждый раз когда происходит изменение клиента
    // следует вызывать этот метод который
    // сообщит об этом родительским LayoutServer'ам
    public void prefSizeChange(LayoutClient client) {
    // The panel marks itself, not the child, for both recounts.
    needPrefSize();

    needLayout();
    }






    ///////////////// визуальная часть



    public final void setBackgroundColor(Color c)
    {
        graphPanel.setBackgroundColor(c);
    }


    public final Color getBackgroundColor()
    {
        return graphPanel.getBackgroundColor();
    }


    private MyGraphConductor myGraphConductor = new MyGraphConductor();


    private class MyGraphConductor extends BasicGraphConductor
    {

        public void setSize(Dimension newSize)
        {
            super.setSize(newSize);

            BasicLayoutPanel.this.needLayout();
        }

    }


    public Dimension getSize()
    {
        return myGraphConductor.getSize();
    }




    private MyContainerClient myContainerClient = new MyContainerClient();


    private class MyContainerClient implements ContainerClient
    {

        /**
         * This creates the ChildInfo that a later layout login of this child relies on. The child
         * is looked up by index, so it must already be in the container.
         */
        public void containerInsert(int index)
        {
            ht.put(BasicLayoutPanel.this.getChild(index), new ChildInfo());

            BasicLayoutPanel.this.needPrefSize();
            BasicLayoutPanel.this.needLayout();
        }


        public void containerMove(int srcIndex, int dstIndex)
        {
            BasicLayoutPanel.this.needPrefSize();
            BasicLayoutPanel.this.needLayout();
        }


        public void containerRemove(int index)
        {
            // The child is looked up by index, so it must still be at that index when this runs.
            ht.remove(BasicLayoutPanel.this.getChild(index));

            BasicLayoutPanel.this.needPrefSize();
            BasicLayoutPanel.this.needLayout();
        }

    }

}
