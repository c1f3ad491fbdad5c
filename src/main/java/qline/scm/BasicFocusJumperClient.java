/*
 * Holds the focus server it was built with and, after jumperLogin, the jump server that answered a
 * login message sent through the host component. focusLogout unregisters from that server and
 * clears it.
 */
package qline.scm;

import qline.basics.JumperLoginMsg;

public class BasicFocusJumperClient implements FocusJumperClient
{
	private FocusJumperServer jumperServer = null;
	private FocusServer focusServer = null;

    public BasicFocusJumperClient(FocusServer focusServer)
    {
        this.focusServer = focusServer;
    }

    public void jumperLogin(Component host) {
        JumperLoginMsg jumperLoginMsg = new JumperLoginMsg(this);
	    host.sendLogin(jumperLoginMsg);
	    // The server is whatever the login path stored in the message; if nothing answered it
	    // stays null, and getServer returns null.
	    jumperServer = jumperLoginMsg.getServer();
	    if (jumperServer == null) return;
	}
	public void focusLogout() {
        // Without a server there is nothing to log out from.
        if (jumperServer == null) return;
        jumperServer.jumperLogout(this);
        jumperServer = null;
    }
    public FocusJumperServer getServer()
    {
        return jumperServer;
	}
	public FocusServer getFocusServer()
    {
        return focusServer;
	}
}

// end of qline.scm.BasicFocusJumperClient
