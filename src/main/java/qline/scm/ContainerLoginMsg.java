/*
 * Wraps a login message passed up through a container, recording that container and the child it
 * came from.
 */
package qline.scm;

import qline.basics.Message;

public final class ContainerLoginMsg extends Message{

    public ContainerLoginMsg(Container container,
                             Component child,
                             Message message){
        this.container = container;
        this.child = child;
        this.message = message;
        
        // Caches the innermost message: if a child's message m is wrapped by container A and then
        // by container B, B's bottomMessage is copied from A's and is m, with no walk down the
        // chain.
        if(message instanceof ContainerLoginMsg){
            ContainerLoginMsg gm = (ContainerLoginMsg)message;
            bottomMessage = gm.bottomMessage;
        }else{
            bottomMessage = message;    
        }
    }
    
    public Container getContainer(){
        return container;
    }
    
    public Component getChild(){
        return child;
    }
    
    public Message getMessage(){
        return message;
    }

    public Message getBottomMessage(){
        return bottomMessage;
    }
    
    /**
     * Returns a non-wrapper message unchanged.
     */
    public static Message getBottomMessage(Message m){
        if(!(m instanceof ContainerLoginMsg)) return m;
        ContainerLoginMsg gm = (ContainerLoginMsg)m;
        return gm.getBottomMessage();
    }
    
    private Container container;    
    private Component child;
    private Message message;
    private Message bottomMessage; 
}
