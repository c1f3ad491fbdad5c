package qline.scm;

/**
 * Objekt, ktory sa kresli cez {@link qline.scm.PopupServer}
 * metodou {@link #overpaint overpaint()}.
 * 
 * @see qline.scm.PopupServer
 * @see qline.scm.PopupLoginMsg
 */
public interface PopupClient {

    /**
     * Gets the Graphics to draw into; drawing areas are requested through
     * PopupServer.needOverpaint.
     */
    public void overpaint(Graphics g);
}
