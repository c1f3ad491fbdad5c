/*
 * Hosts one child inside a graph conductor body, passes child set and removal on to that
 * conductor, and answers popup login requests from below by making itself their popup server.
 * Painting goes through the inner conductor, which paints normally and then calls the overpaint
 * hook, left empty here.
 */
package qline.scm;

import qline.basics.Message;

public class BasicPopupPanel extends ConductorWithChild implements PopupServer{

    protected void overpaint(Graphics g){
    }

    protected void needPaint(Rectangle r){
	myGraphConductor._myNeedPaint(r);
    }

    public void needOverpaint(PopupClient client,Rectangle bounds){
    }

    public void dontOverpaint(PopupClient client,Rectangle bounds){
    }

    public BasicPopupPanel(){
	setConductorBody(myGraphConductor);
    }

    protected void doChildSet(){
	super.doChildSet();
	myGraphConductor.setChild(getChild());
    }

    protected void doChildRemove(){
	myGraphConductor.removeChild();
	super.doChildRemove();
    }

    /**
     * A PopupLoginMsg that arrives wrapped in a ContainerLoginMsg is answered here and goes no
     * higher; any other message falls to the superclass, which forwards it up.
     */
    public void processLogin(Component child,Message m){
	if(m instanceof ContainerLoginMsg){
	    ContainerLoginMsg ci=(ContainerLoginMsg)m;
	    Message cm=ci.getBottomMessage();
	    if(cm instanceof PopupLoginMsg){
		popupLogin(ci.getChild(),(PopupLoginMsg) cm);
		return;
	    }
	}
	super.processLogin(child,m);
    }

    private void popupLogin(Component child,PopupLoginMsg m){
	m.setServer(this);
    }

    public void popupLogout(PopupClient client){
    }

    private MyGraphConductor myGraphConductor=new MyGraphConductor();

    private class MyGraphConductor extends BasicGraphConductor{

	public void paint(Graphics g){
	    super.paint(g);
	    BasicPopupPanel.this.overpaint(g);
	}

	/**
	 * Sends repaint requests through the conductor's own graph client.
	 */
	public void _myNeedPaint(Rectangle r){
	    needPaint(getGraphClinet(),r);
	}
    }

    public Dimension getSize(){
	return myGraphConductor.getSize();
    }
}
