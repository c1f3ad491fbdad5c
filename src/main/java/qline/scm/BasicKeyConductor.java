/*
 * Connects a parent key server to a single child key client. The inner MyKeyClient logs into the
 * parent on doRootSet and logs out after the base class work on doRootRemove. Each event it
 * receives updates its own focus and modifier state first and is then forwarded to the conductor's
 * methods. Those methods pass events to the child only while a child is logged in and the
 * conductor is enabled. Traversal questions and focus entry also go to the child, defaulting to
 * allowed and no-op when there is none.
 */
package qline.scm;

import qline.basics.Message;

/**
 * A basic implementation of <code>KeyServer</code> interface.
 *
 */
public class BasicKeyConductor
    extends BasicConductor
    implements KeyServer
{

    /**
     * Inner client registered with the parent; its BasicKeyClient state records the real focus
     * even while the conductor is disabled, which setEnabled and keyLogin rely on.
     */
    private class MyKeyClient
        extends BasicKeyClient
    {
        public void keyPress(int keyCode) {
            super.keyPress(keyCode);
            BasicKeyConductor.this.keyPress(keyCode);
        }

        public void keyRelease(int keyCode) {
            super.keyRelease(keyCode);
            BasicKeyConductor.this.keyRelease(keyCode);
        }

        public void keyType(char keyChar) {
            super.keyType(keyChar);
            BasicKeyConductor.this.keyType(keyChar);
        }

        public void keyFocusGain(int modifiers) {
            super.keyFocusGain(modifiers);
            BasicKeyConductor.this.keyFocusGain(modifiers);
        }

        public void keyFocusLost() {
            super.keyFocusLost();
            BasicKeyConductor.this.keyFocusLost();
        }

        public void keyModifiersChange(int modifiers) {
            super.keyModifiersChange(modifiers);
            BasicKeyConductor.this.keyModifiersChange(modifiers);
        }

        /**
         * Traversal permission comes from the conductor, and so from the child, rather than from
         * BasicKeyClient's default of true.
         */
        public boolean allowTraverseToPrev() {
            return BasicKeyConductor.this.allowTraverseToPrev();
        }

        public boolean allowTraverseToNext() {
            return BasicKeyConductor.this.allowTraverseToNext();
        }

        public void setFocusEntryNext() {
            BasicKeyConductor.this.setFocusEntryNext();
        }

        public void setFocusEntryPrev() {
            BasicKeyConductor.this.setFocusEntryPrev();
        }

    }

    private MyKeyClient myKeyClient = new MyKeyClient();

    private KeyClient keyClient;

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * An unchanged state is a no-op. Otherwise the child is told only if it exists and the
     * conductor actually has focus: enabling sends a focus gain with the current modifiers, and
     * disabling sends a focus loss, keeping the child's view consistent with the events it will or
     * won't receive. Example: while focused, setEnabled(false) sends keyFocusLost, and later key
     * events are dropped.
     */
    public void setEnabled(boolean newState) {
        if (enabled == newState)
            return;
        enabled = newState;
        if (keyClient == null || !hasKeyFocus())
            return;
        if (enabled)
            keyClient.keyFocusGain(getKeyModifiers());
        else
            keyClient.keyFocusLost();
    }

    public int getKeyModifiers() {
        return myKeyClient.getKeyModifiers();
    }

    public boolean hasKeyFocus() {
        return myKeyClient.hasKeyFocus();
    }

    public void needKeyFocus() {
        myKeyClient.needKeyFocus();
    }

    public KeyServer getKeyServer() {
        return myKeyClient.getKeyServer();
    }

    public KeyClient getKeyClient() {
        return keyClient;
    }

    // -------------- traversing ---------------

    public boolean allowTraverseToPrev() {
        // With no child, traversal is not blocked.
        if (keyClient == null)
            return true;
        return keyClient.allowTraverseToPrev();
    }

    public boolean allowTraverseToNext() {
        if (keyClient == null)
            return true;
        return keyClient.allowTraverseToNext();
    }

    public void setFocusEntryPrev() {
        if (keyClient == null)
            return;
        keyClient.setFocusEntryPrev();
    }

    public void setFocusEntryNext() {
        if (keyClient == null)
            return;
        keyClient.setFocusEntryNext();
    }

    //-- Login -----------------------------------

    protected void processLogin(Component child,
                                Message m)
    {
        if (m instanceof KeyLoginMsg)
            keyLogin(child, (KeyLoginMsg)m);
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

    //-- interface KeyServer

    public void keyLogin(Component child, KeyLoginMsg m) {
        keyClient = m.getClient();
        m.setServer(this);
        // A child that logs in after the conductor already got focus would miss that gain event,
        // so it is sent here if the conductor is enabled.
        if (hasKeyFocus() && enabled)
            keyClient.keyFocusGain(getKeyModifiers());
    }

    /**
     * Any logout clears the child, whichever client is passed.
     */
    public void keyLogout(KeyClient client) {
        keyClient = null;
    }

    /**
     * While disabled, focus requests are ignored; otherwise the conductor asks its parent for
     * focus for itself.
     */
    public void clientNeedKeyFocus() {
        if (!enabled)
            return;
        myKeyClient.needKeyFocus();
    }

    /**
     * The requesting client is not checked; any child request becomes a request for this
     * conductor.
     */
    public void needKeyFocus(KeyClient client) {
        clientNeedKeyFocus();
    }

    public void keyPress(int keyCode) {
        if (keyClient == null || !enabled)
            return;
        keyClient.keyPress(keyCode);
    }

    public void keyRelease(int keyCode) {
        if (keyClient == null || !enabled)
            return;
        keyClient.keyRelease(keyCode);
    }

    public void keyType(char keyChar) {
        if (keyClient == null || !enabled)
            return;
        keyClient.keyType(keyChar);
    }

    /**
     * Gated like the key events; the focus state itself was already recorded by MyKeyClient before
     * this call.
     */
    public void keyFocusGain(int modifiers) {
        if (keyClient == null || !enabled)
            return;
        keyClient.keyFocusGain(modifiers);
    }

    public void keyFocusLost() {
        if (keyClient == null || !enabled)
            return;
        keyClient.keyFocusLost();
    }

    public void keyModifiersChange(int modifiers) {
        if (keyClient == null || !enabled)
            return;
        keyClient.keyModifiersChange(modifiers);
    }
}
