/*
 * Key client that also logs into a focus server through a FocusLoginMsg. Gaining key focus reports
 * to that server, and asking for focus first marks this client as the server's focused one and
 * then asks the key server. The traversable flag controls membership in the server's focus list,
 * both at login and whenever the flag changes. Traversal requests go to the focus server and do
 * nothing without one.
 */
package qline.scm;

/**
 * A basic key client that logs in to a focus server.
 *
 */
public class BasicKeyFocusClient
    extends BasicKeyClient
{

    private FocusServer focusServer;
    /**
     * Defaults to false, so a new client does not join the server's focus list until marked
     * traversable.
     */
    private boolean traversable;

    public FocusServer getFocusServer() {
        return focusServer;
    }

    public void keyFocusGain(int modifiers) {
        super.keyFocusGain(modifiers);
        if (focusServer == null)
            return;
        focusServer.focusGain(this);
    }

    public void focusLogin(Component host) {
        FocusLoginMsg focusLoginMsg = new FocusLoginMsg(this);
        host.sendLogin(focusLoginMsg);
        focusServer = focusLoginMsg.getServer();
        if (focusServer == null)
            return;
        // A flag set before login takes effect here, because setFocusTraversable cannot reach a
        // server before then.
        if (traversable) {
            focusServer.focusListAdd(this);
        }
    }

    public void focusLogout() {
        if (focusServer == null)
            return;
        focusServer.focusLogout(this);
        focusServer = null;
    }

    public boolean isFocusTraversable() {
        return traversable;
    }

    public void setFocusTraversable(boolean traversable) {
        // An unchanged value returns early, so the list is never asked to add or remove the same
        // client twice in a row.
        if (this.traversable == traversable)
            return;
        this.traversable = traversable;
        if (focusServer == null)
            return;
        if (traversable)
            focusServer.focusListAdd(this);
        else
            focusServer.focusListRemove(this);
    }

    // ---------------- Needs ------------------------

    public void needKeyFocus() {
        // The focus server is told before the key server is asked, so it records this client as
        // focused even if the key request is not granted.
        if (focusServer != null) {
            focusServer.setFocused(this);
        }
        super.needKeyFocus();
    }

    public final void traversFocusForward() {
        if (focusServer == null)
            return;
        focusServer.traversFocusForward();
    }

    public final void traversFocusBackward() {
        if (focusServer == null)
            return;
        focusServer.traversFocusBackward();
    }
}
