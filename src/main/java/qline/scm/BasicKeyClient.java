/*
 * Default key client that logs in by sending a KeyLoginMsg through its host and remembers the
 * server that answered. It tracks whether it has focus and the modifier state from focus events,
 * and it ignores key presses, releases and typed characters. Focus requests go to the key server
 * only while logged in. getFocusServer returns null, so plain clients belong to no focus server.
 */
package qline.scm;

/**
 * A basic implementation of <code>KeyClient</code> interface.
 *
 */
public class BasicKeyClient
    implements KeyClient
{

    private KeyServer keyServer;

    private int modifiers;

    private boolean hasFocus;

    public KeyServer getKeyServer() {
        return keyServer;
    }

    public FocusServer getFocusServer() {
        return null;
    }

    public int getKeyModifiers() {
        return modifiers;
    }

    public boolean hasKeyFocus() {
        return hasFocus;
    }

    public void keyLogin(Component host) {
        KeyLoginMsg keyLoginMsg = new KeyLoginMsg(this);
        host.sendLogin(keyLoginMsg);
        keyServer = keyLoginMsg.getServer();
    }

    public void keyLogout() {
        if (keyServer == null)
            return;
        keyServer.keyLogout(this);
        keyServer = null;
        // Logout also resets focus and modifiers so a later login starts from a clean state.
        modifiers = 0;
        hasFocus = false;
    }

    // ------------ Events -----------------

    public void keyPress(int keyCode) {
    }

    public void keyRelease(int keyCode) {
    }

    public void keyType(char keyChar) {
    }

    /**
     * The modifiers that arrive with focus replace any earlier value, and losing focus resets them
     * to 0.
     */
    public void keyFocusGain(int modifiers) {
        hasFocus = true;
        this.modifiers = modifiers;
    }

    public void keyFocusLost() {
        hasFocus = false;
        this.modifiers = 0;
    }

    public void keyModifiersChange(int modifiers) {
        this.modifiers = modifiers;
    }

    // ------------------ Needs ----------------

    public void needKeyFocus() {
        if (keyServer == null)
            return;
        keyServer.needKeyFocus(this);
    }

    /**
     * By default traversal may leave this client in both directions.
     */
    public boolean allowTraverseToPrev() {
        return true;
    }

    public boolean allowTraverseToNext() {
        return true;
    }

    /**
     * Entering focus from either side just asks the key server for focus.
     */
    public void setFocusEntryNext() {
        needKeyFocus();
    }

    public void setFocusEntryPrev() {
        needKeyFocus();
    }
}
