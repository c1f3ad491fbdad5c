package qline.scm;

/**
 * Objekt, ktory riadi klavesnicovy focus svojich {@link qline.scm.KeyClient}ov.
 * 
 * @see qline.scm.KeyLoginMsg
 * @see qline.scm.KeyClient
 */
public interface KeyServer {

    /**
     * <code>client</code> ziada klavesnicovy focus.
     * 
     * @param client kto ziada focus
     */
    public void needKeyFocus(KeyClient client);

    /**
     * Odhlasi <code>client</code>a z klavesnicovych udalosti.
     * 
     * @param client kto sa odhlasuje
     */
    public void keyLogout(KeyClient client);
}
