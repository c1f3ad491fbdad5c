package qline.scm;

/**
 * Server, ktory prijal prihlasenie cez
 * {@link qline.scm.MouseLoginMsg}.
 * 
 * @see qline.scm.MouseClient
 * @see qline.scm.MouseLoginMsg
 * @see qline.scm.MousePanel
 */
public interface MouseServer {

    /**
     * <code>client</code> sa odhlasuje
     * z mysacich udalosti.
     * 
     * @param client
     */
    public void mouseLogout(MouseClient client);
}
