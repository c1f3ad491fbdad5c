/*
 * Message carrying a FocusJumperClient fixed at construction and a FocusJumperServer that stays
 * null until setServer is called.
 */
package qline.basics;

import qline.scm.FocusJumperClient;
import qline.scm.FocusJumperServer;

public class JumperLoginMsg extends Message {
	private FocusJumperClient client;
	private FocusJumperServer server;
	
	public JumperLoginMsg(FocusJumperClient client){
		this.client = client;
	}
	
   	public FocusJumperClient getClient(){
	       return client;
   	}
   	
   	public void setServer(FocusJumperServer server){
	       this.server = server;
   	}
   	
   	public FocusJumperServer getServer(){
	       return server;
   	}
}
