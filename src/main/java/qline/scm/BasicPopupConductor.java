/*
 * Popup conductor whose inner MyPopupClient logs in to an upper PopupServer before super.doRootSet
 * and logs out after super.doRootRemove. The public needOverpaint and dontOverpaint pass regions
 * to that server through MyPopupClient. Overpaint calls from the server come back to this class's
 * overpaint. popupLogin and popupLogout keep a single child PopupClient slot.
 */
package qline.scm;

import qline.basics.Message;

public class BasicPopupConductor extends BasicConductor
        implements PopupClient {

    private MyPopupClient myPopupClient;


    private PopupClient popupClient;



    public BasicPopupConductor()
    {
        super();

        myPopupClient = new MyPopupClient();
    }


    public PopupServer getPopupServer()
    {
        return myPopupClient.getPopupServer();
    }


    public Dimension getPopupSheet()
    {
        return myPopupClient.getPopupSheet();
    }


    public PopupClient getPopupClinet()
    {
        return popupClient;
    }


    protected void processLogin(Component child, Message m)
    {
        super.processLogin(child, m);
    }



    /**
     * Empty here; MyPopupClient routes the server's overpaint calls to this method, so a subclass
     * that overrides it draws when asked.
     */
    public void overpaint(Graphics g)
    {
    }


    protected void doRootSet()
    {
        myPopupClient.popupLogin(this);

        super.doRootSet();
    }


    protected void doRootRemove()
    {
        super.doRootRemove();

        myPopupClient.popupLogout();
    }


    public void popupLogin(Component child, PopupLoginMsg m)
    {
        popupClient = m.getClient();
    }

    /**
     * The slot is cleared whatever client is passed.
     */
    public void popupLogout(PopupClient client)
    {
        popupClient = null;
    }



    public void needOverpaint(Rectangle r)
    {
        myPopupClient._needOverpaint(r);
    }


    public void dontOverpaint(Rectangle r)
    {
        myPopupClient._dontOverpaint(r);
    }



    // вызовы передаются в унаследованные методы BasicPopupClient
    private class MyPopupClient extends BasicPopupClient
    {
        
        public void _needOverpaint(Rectangle r)
        {
            needOverpaint(r);
        }


        public void _dontOverpaint(Rectangle r)
        {
            dontOverpaint(r);
        }
        
        
        public void overpaint(Graphics g)
        {
            BasicPopupConductor.this.overpaint(g);
        }
        
    }

}
