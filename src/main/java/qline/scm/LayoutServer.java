package qline.scm;

/**
 * Objekt layoutuje svoje {@link qline.scm.LayoutClient LayoutClients}.
 * 
 * Clienti sa prihlasuju spravou {@link qline.scm.LayoutLoginMsg}.
 * 
 * @see qline.scm.LayoutClient
 */
public interface LayoutServer {

    /**
     * Client ziada prepocitanie prefSize.
     */
    public void needPrefSize(LayoutClient client);

    /**
     * Client ziada prepocitanie layoutu.
     */
    public void needLayout(LayoutClient client);

    /**
     * Oznamuje serveri ze prefSize clienta sa zmenilo.
     */
    public void prefSizeChange(LayoutClient client);

    /**
     * Zastavi prijimanie layout sprav.
     * 
     * @param client - kto sa odhlasuje
     */
    public void layoutLogout(LayoutClient client);
}
