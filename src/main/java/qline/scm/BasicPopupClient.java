/*
 * Popup client that finds a PopupServer by sending a PopupLoginMsg through a host. It then asks
 * the server to overpaint or stop overpainting regions, and for the sheet size. Without a server
 * these requests do nothing and getPopupSheet returns Dimension.ZERO.
 */
package qline.scm;

import qline.basics.TestObject;

public class BasicPopupClient extends TestObject
        implements PopupClient {

    private PopupServer popupServer;



    public BasicPopupClient() {
    }


    public PopupServer getPopupServer()
    {
        return popupServer;
    }


    public void popupLogin(Component host)
    {
        PopupLoginMsg popupLoginMsg = new PopupLoginMsg(this);
        host.sendLogin(popupLoginMsg);

        // This stays null if no server answers the login.
        popupServer = popupLoginMsg.getServer();
    }



    public void popupLogout()
    {
        if (popupServer == null)
            return;

        popupServer.popupLogout(this);

        popupServer = null;
    }


    /**
     * Empty default for subclasses to draw in.
     */
    public void overpaint(Graphics g) {}



    protected void needOverpaint(Rectangle r)
    {
        if (popupServer == null)
            return;

        popupServer.needOverpaint(this, r);
    }


    public Dimension getPopupSheet()
    {
        if (popupServer == null)
            return Dimension.ZERO;

        return popupServer.getSize();
    }


    protected void dontOverpaint(Rectangle r)
    {
        if (popupServer == null)
            return;

        popupServer.dontOverpaint(this, r);
    }

}
