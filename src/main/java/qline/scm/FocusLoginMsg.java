/*
 * Login message carrying a KeyClient; its server stays null until setServer is called.
 */
package qline.scm;

import qline.basics.Message;

public class FocusLoginMsg extends Message{

    private KeyClient client;
    
    private FocusServer server; 
    
    public FocusLoginMsg(KeyClient client){
        this.client = client;
    }
    
    public KeyClient getClient(){
        return client;
    }
    
    
    public void setServer(FocusServer server){
        this.server = server;
    }

    public FocusServer getServer(){
        return server;
    }

}
