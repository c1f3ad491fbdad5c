/*
 * Receives mouse events from above as a MouseClient and forwards them to whichever logged-in child
 * client lies under the pointer in the GraphPanel below. Children log in through a
 * ContainerLoginMsg wrapping a MouseLoginMsg. That fills two tables mapping client to child and
 * back, and this panel becomes their MouseServer. Each location event stores the point and
 * recomputes at once. A GraphPanel layout change only queues a recount on the root's ProcQueue,
 * and any immediate recount cancels the queued one. While a button is held, events go as drags to
 * the client that had the mouse when it was pressed.
 */
package qline.scm;

import qline.basics.HashTable;
import qline.basics.Message;
import qline.basics.MethodProc;

/**
 * Urci, ktory child je pod mysou,
 * a zasiela mu mysacie udalosti.
 * 
 * @see qline.scm.MouseServer
 * @see qline.scm.MouseClient
 * @see qline.scm.MouseLoginMsg
 * @see qline.scm.GraphPanel
 */
public class MousePanel extends BasicConductor implements MouseClient, MouseServer {
    ////////////////////////////////////////////////////////////////////////
    // constructor




    private GraphPanel graphPanel;




    /**
     * Postavi zasobnik s graphpanelom pod nami.
<pre>
  <b>MousePanel</b> --&gt; <b>GraphPanel</b> --&gt; (child)     
  <b>MousePanel</b> &lt;-- <b>GraphPanel</b> &lt;-- (child)     
  <b>MousePanel</b>
</pre>
     */
    public MousePanel(GraphPanel graphPanel) {
        this.graphPanel = graphPanel;
        // Layout changes in the graph panel call needMouseRecount, so the child under the pointer
        // is recomputed after children move.
        graphPanel.addLayoutChangeProc(needMouseRecountProc);
    }






    ////////////////////////////////////////////////////////////////////////
    // root/child




    protected void doRootSet() {
        // Logs in before the superclass root handling. doRootRemove uses the reverse order:
        // superclass first, then logout.
        mouseLogin();
        super.doRootSet();
    }

    protected void doRootRemove() {
        super.doRootRemove();
        mouseLogout();
    }










    ////////////////////////////////////////////////////////////////////////
    // message processing




    /**
     * Ked je to <code>ContainerLoginMsg</code> s vnorenou
     * <code>MouseLoginMsg</code>, prihlasi childa
     * cez {@link #mouseLogin(Component, MouseLoginMsg) mouseLogin()}.
     */
    public void processLogin(Component child, Message m) {
        // Only a MouseLoginMsg wrapped in a ContainerLoginMsg is handled here, and the child is
        // taken from the wrapper rather than from the child argument.
        if (m instanceof ContainerLoginMsg) {
            ContainerLoginMsg ci = (ContainerLoginMsg) m;
            Message cm = ci.getMessage();
            if (cm instanceof MouseLoginMsg) {
                mouseLogin(ci.getChild(), (MouseLoginMsg) cm);
                return;
            }
        }
        super.processLogin(child, m);
    }








    ////////////////////////////////////////////////////////////////////////
    // client/child




    private HashTable client2child = new HashTable();
    /**
     * Kept in step with client2child: login puts into both tables and logout removes from both.
     */
    private HashTable child2client = new HashTable();




    private Component getChildOfClient(MouseClient client) {
        return (Component) client2child.get(client);
    }

    private MouseClient getClientOfChild(Component child) {
        return (MouseClient) child2client.get(child);
    }








    ////////////////////////////////////////////////////////////////////////
    // login/logout




    private void mouseLogin(Component child, MouseLoginMsg m) {
        // A repeated login by the same client replaces its mapping. Setting the server lets the
        // client later call mouseLogout on this panel.
        client2child.put(m.getClient(), child);
        child2client.put(child, m.getClient());
        m.setServer(this);
    }

    public void mouseLogout(MouseClient client) {
        Component child = getChildOfClient(client);
        client2child.remove(client);
        child2client.remove(child);
        // Clearing the current client stops later events from reaching a client that has logged
        // out.
        if (mousedClient == client)
            mousedClient = null;
    }








    ////////////////////////////////////////////////////////////////////////
    // mouse/children calculation




    private MouseClient mousedClient;
    /**
     * A null mousePoint means the pointer is outside the panel. A mouseButton of 0 means no button
     * is held. dragLoc is the child location saved at press time.
     */
    private Point mousePoint;
    private int mouseButton;
    private Point dragLoc;
    private boolean mouseDragOver;








    ///////////////////////////////////////////////////////////////////
    // mouse location change




    /**
     * Podla aktualneho stavu (tlacidlo, pozicia)
     * zasle prislusnemu clientovi
     * {@link qline.scm.MouseClient#mouseEnter mouseEnter}(),
     * mouseExit(), mouseMove()
     * alebo {@link qline.scm.MouseClient#mouseDrag mouseDrag}().
     */
    private void mouseLocChange() {
        // While a button is held, nothing changes client; with no client under the pointer at
        // press time, events are dropped until release.
        if (mouseButton != 0) {
            if (mousedClient == null)
                return;
            // over is true only if the incoming drag was inside and the client under the point is
            // still the pressed one.
            boolean over = mouseDragOver
                    && getClientAt(mousePoint) == mousedClient;
            // The drag point is relative to the location saved at press: mousePoint (50,40) with
            // dragLoc (30,10) gives (20,30).
            Point point = getMousePoint(dragLoc);
            mousedClient.mouseDrag(point, over);
        } else {
            // The pointer has left the panel, so the current client gets mouseExit and is cleared.
            if (mousePoint == null) {
                if (mousedClient == null)
                    return;
                {
                    mousedClient.mouseExit();
                    mousedClient = null;
                }
            } else {
                MouseClient moused = getClientAt(mousePoint);
                // On a change of client, the old client exits before the new one enters. The enter
                // point is relative to the new child's current location.
                if (moused != mousedClient) {
                    if (mousedClient != null)
                        mousedClient.mouseExit();
                    mousedClient = moused;
                    if (mousedClient == null)
                        return;
                    Point point = getMousePoint(getLocation(mousedClient));
                    mousedClient.mouseEnter(point);
                } else {
                    if (mousedClient == null)
                        return;
                    // Same client as before: only a move is sent, also relative to the child's
                    // current location.
                    Point point = getMousePoint(getLocation(mousedClient));
                    mousedClient.mouseMove(point);
                }
            }
        }
    }

    /**
     * @param childLoc pozicia child ktoreho sa pytam
     * @return pozicia mousePoint vzhladom na childLoc
     */
    private Point getMousePoint(Point childLoc) {
        // A null location yields a null point, which is then passed on to the client.
        if (childLoc == null) {
            System.out.println("BUG: qline.scm.MousePanel.getMousePoint()");
            return null;
        }
        Point point = mousePoint;
        // The result is the panel point shifted by minus the child's location, e.g. (50,40) with
        // the child at (30,10) gives (20,30).
        point = point.translate(-childLoc.getX(), -childLoc.getY());
        return point;
    }

    /**
     * @param client
     * @return loc of the child owned by the client
     */
    private Point getLocation(MouseClient client) {
        Component child = getChildOfClient(client);
        return graphPanel.getLocation(child);
    }

    private MouseClient getClientAt(Point point) {
        // A child that has no logged-in client counts as empty space.
        Component child = graphPanel.getChildAt(point);
        if (child == null)
            return null;
        return getClientOfChild(child);
    }










    ////////////////////////////////////////////////////////////////////////
    // mysacie delegovanie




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
     * Click and wheel go only to the current client, with no position, and are ignored when there
     * is none.
     */
    public void mouseClick(int button, int clickCount) {
        if (mousedClient == null)
            return;
        // NOTE: not relative to child
        mousedClient.mouseClick(button, clickCount);
    }

    public void mouseWheel(int units) {
        if (mousedClient == null)
            return;
        // NOTE: not relative to child
        mousedClient.mouseWheel(units);
    }

    public void mousePress(int button) {
        // The button is stored even with no current client, so mouseLocChange then sends nothing
        // until release.
        mouseButton = button;
        if (mousedClient == null)
            return;

        dragLoc = getLocation(mousedClient);
        mousedClient.mousePress(button);
    }

    public void mouseRelease() {
        // After release, the recount lets the client now under the pointer get its exit and enter
        // events.
        mouseButton = 0;
        if (mousedClient != null) {
            mousedClient.mouseRelease();
            dragLoc = null;
        }
        mouseRecount();
    }

    public void mouseDrag(Point point, boolean inside) {
        // The inside flag from above is kept for the over test in mouseLocChange.
        mouseDragOver = inside;
        mousePoint = point;
        mouseRecount();
    }










    ///////////////////////////////////////////////////////////////////
    // mouse recount




    private Runnable mouseRecountProc = new MethodProc(this, "mouseRecount");
    /**
     * Both procs name their methods by strings, so those public method names must stay in step.
     */
    private Runnable needMouseRecountProc = new MethodProc(this, "needMouseRecount");
    private ProcQueue.Item needRecountItem;




    /**
     * Okamzite prepocitanie mysi; zrusi cakajuce prepocitanie.
     */
    public void mouseRecount() {
        // Cancelling the queued item first means a pending deferred recount does not run a second
        // time.
        if (needRecountItem != null) {
            needRecountItem.remove();
            needRecountItem = null;
        }
        mouseLocChange();
    }

    /**
     * Vola sa z {@link qline.scm.GraphPanel} pri zmene layoutu;
     * naplanuje prepocitanie mysi do fronty rootu.
     */
    public void needMouseRecount() {
        // Without a root there is no ProcQueue, so the request is dropped.
        if (!hasRoot())
            return;

        // Requests coalesce: at most one recount is queued until it runs or is cancelled.
        if (needRecountItem != null)
            return;

        needRecountItem = getRoot().getProcQueue().postProc(mouseRecountProc);
    }










    ////////////////////////////////////////////////////////////////////////
    // login/logout




    private MouseServer mouseServer;




    /**
     * Prihlasi sa na mysacie spravy.
     */
    private void mouseLogin() {
        MouseLoginMsg m = new MouseLoginMsg(this);
        // mouseServer stays null if no panel above accepts the login, and mouseLogout then does
        // nothing.
        sendLogin(m);
        mouseServer = m.getServer();
    }

    private void mouseLogout() {
        if (mouseServer == null)
            return;
        // After logging out, the pointer, button and drag state are reset and any queued recount
        // is cancelled.
        mouseServer.mouseLogout(this);
        mousePoint = null;
        mouseButton = 0;
        dragLoc = null;
        if (needRecountItem != null) {
            needRecountItem.remove();
            needRecountItem = null;
        }
    }
}
