package qline.scm;

/**
 * Server, ktory kresli svojich {@link qline.scm.PopupClient}ov.
 * 
 * @see qline.scm.PopupClient
 */
public interface PopupServer {

    /**
     * <code>client</code> ziada prekreslenie oblasti
     * <code>overpaintRect</code>.
     * 
     * @param client
     */
    public void needOverpaint(PopupClient client, Rectangle overpaintRect);

    /**
     * Zrusi ziadost o prekreslenie oblasti
     * <code>overpaintRect</code> pre <code>client</code>a.
     * 
     * @param client
     */
    public void dontOverpaint(PopupClient client, Rectangle overpaintRect);

    /**
     * Logout popup klienta.
     * 
     * @param client - kto logoutuje
     */
    public void popupLogout(PopupClient client);

    /**
     * @return velkost popupServera
     */
    public Dimension getSize();
}
