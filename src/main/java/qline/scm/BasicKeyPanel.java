/*
 * Panel that acts as key server for any number of children but sends key events only to the single
 * focused one. Children logging in, possibly through wrapped container messages, get this panel as
 * their server without being recorded. The panel's own MyKeyClient logs into the parent on
 * doRootSet and forwards events to the panel methods, which pass them to focusedClient. A child
 * that asks for focus while the panel is focused waits: the switch is posted to the root's
 * ProcQueue and done later in doKeyFocusChange. While the panel lacks focus, the switch happens at
 * once and the panel asks its parent for focus.
 */
package qline.scm;

import qline.basics.Message;
import qline.basics.MethodProc;

/**
 * A panel that passes key events on to its focused child client.
 */
public class BasicKeyPanel
    extends BasicConductor
    implements KeyServer
{

    private class MyKeyClient
        extends BasicKeyClient
    {
        public void keyPress(int keyCode) {
            super.keyPress(keyCode);
            BasicKeyPanel.this.keyPress(keyCode);
        }

        public void keyRelease(int keyCode) {
            super.keyRelease(keyCode);
            BasicKeyPanel.this.keyRelease(keyCode);
        }

        public void keyType(char keyChar) {
            super.keyType(keyChar);
            BasicKeyPanel.this.keyType(keyChar);
        }

        public void keyFocusGain(int modifiers) {
            super.keyFocusGain(modifiers);
            BasicKeyPanel.this.keyFocusGain(modifiers);
        }

        public void keyFocusLost() {
            super.keyFocusLost();
            BasicKeyPanel.this.keyFocusLost();
        }

        public void keyModifiersChange(int modifiers) {
            super.keyModifiersChange(modifiers);
            BasicKeyPanel.this.keyModifiersChange(modifiers);
        }
    }


    /**
     * Child receiving events; it may be null, in which case events are dropped.
     */
    private KeyClient focusedClient;
    private Runnable keyFocusChangeProc = new MethodProc(this,
                                                  "doKeyFocusChange");
    /**
     * Handle of the posted focus switch; it is null when nothing is pending and lets a newer
     * request or a cancel remove it.
     */
    private ProcQueue.Item keyFocusChangeItem;
    /**
     * Child waiting for the posted switch; cleared whenever the switch runs or is cancelled.
     */
    private KeyClient focusNeeder;

    protected BasicKeyClient myKeyClient = new MyKeyClient();

    public int getKeyModifiers() {
        return myKeyClient.getKeyModifiers();
    }

    public boolean hasKeyFocus() {
        return myKeyClient.hasKeyFocus();
    }

    public KeyServer getKeyServer() {
        return myKeyClient.getKeyServer();
    }

    public KeyClient getFocusedClient() {
        return focusedClient;
    }


    //-- Login -----------------------------------

    protected void processLogin(Component child,
                                Message m)
    {
        Message bm = ContainerLoginMsg.getBottomMessage(m);
        if (bm instanceof KeyLoginMsg)
            keyLogin((KeyLoginMsg)bm);
        else
            super.processLogin(child, m);
    }

    protected void doRootSet() {
        myKeyClient.keyLogin(this);
        super.doRootSet();
    }

    protected void doRootRemove() {
        super.doRootRemove();
        myKeyClient.keyLogout();
    }

    /**
     * Only the server is set; a child becomes known to the panel when it asks for focus.
     */
    private void keyLogin(KeyLoginMsg m) {
        m.setServer(this);
    }

    //-- interface KeyServer

    public void keyLogout(KeyClient client) {
        // Logging out the waiting child cancels the pending switch, and logging out the focused
        // child stops event delivery.
        if (focusNeeder == client)
            cancelKeyFocusChange();
        if (focusedClient == client)
            focusedClient = null;
    }

    public void keyFocusGain(int modifiers) {
        if (focusedClient == null)
            return;
        focusedClient.keyFocusGain(modifiers);
    }

    public void keyFocusLost() {
        if (focusedClient == null)
            return;
        focusedClient.keyFocusLost();
    }

    public void keyModifiersChange(int modifiers) {
        if (focusedClient == null)
            return;
        focusedClient.keyModifiersChange(modifiers);
    }

    public void keyPress(int keyCode) {
        if (focusedClient == null)
            return;
        focusedClient.keyPress(keyCode);
    }

    public void keyRelease(int keyCode) {
        if (focusedClient == null)
            return;
        focusedClient.keyRelease(keyCode);
    }

    public void keyType(char keyChar) {
        if (focusedClient == null)
            return;
        focusedClient.keyType(keyChar);
    }

    /**
     * If the panel lost focus before this ran, the waiting child is installed without loss or gain
     * events, and the panel asks its parent for focus. Otherwise the old child loses focus, and
     * the waiting child, if any, takes over and gains focus with the current modifiers. Example: a
     * is focused and b is waiting, so a gets keyFocusLost and b gets keyFocusGain.
     */
    public void doKeyFocusChange() {
        if (!hasKeyFocus()) {
            focusedClient = focusNeeder;
            focusNeeder = null;
            keyFocusChangeItem = null;
            needKeyFocus();
            return ;
        }
        if (focusedClient != null && hasKeyFocus()) {
            focusedClient.keyFocusLost();
        }
        // A null waiting child keeps the current focused child, which then regains focus.
        if (focusNeeder != null || focusedClient == null) {
            focusedClient = focusNeeder;
        }
        if (focusedClient != null)
            focusedClient.keyFocusGain(getKeyModifiers());
        keyFocusChangeItem = null;
        focusNeeder = null;
    }

    /**
     * Repeating the same request posts nothing new; a different child replaces the pending post,
     * so only the latest requester is switched to. Example: a asks, then b asks before the queue
     * runs, and one switch to b follows.
     */
    private void needKeyFocusChange(KeyClient client) {
        if (focusNeeder == client)
            return;
        focusNeeder = client;
        if (keyFocusChangeItem != null)
            keyFocusChangeItem.remove();
        keyFocusChangeItem =
            getRoot().getProcQueue().postProc(keyFocusChangeProc);
    }

    private void cancelKeyFocusChange() {
        if (keyFocusChangeItem == null)
            return;
        keyFocusChangeItem.remove();
        keyFocusChangeItem = null;
        focusNeeder = null;
    }

    /**
     * A null myKeyClient, possible because the field is protected, makes this a no-op.
     */
    public void needKeyFocus() {
        if (myKeyClient == null)
            return;
        myKeyClient.needKeyFocus();
    }

    /**
     * Without panel focus, the child is made current at once with no events, and the panel's next
     * keyFocusGain will reach it. With focus, a request from the current child cancels any pending
     * switch away from it, and other requests are deferred.
     */
    public void needKeyFocus(KeyClient client) {
        if (!hasKeyFocus()) {
            cancelKeyFocusChange();
            focusedClient = client;
            focusNeeder = null;
            needKeyFocus();
            return;
        }
        if (client == focusedClient) {
            cancelKeyFocusChange();
        }
        else {
            needKeyFocusChange(client);
        }
    }
}
