/*
 * Base node of a component tree. It holds one parent link and one root link, each set once and
 * cleared before it can be set again, and it reports misuse through Basic.error. Login messages
 * travel upward: sendLogin hands a message to the parent's processLogin, which a subclass may
 * answer or pass on. Removing a parent notifies this component first and then each ancestor
 * through processChildRemove.
 */
package qline.scm;

import qline.basics.Basic;
import qline.basics.Message;
import qline.basics.TestObject;

public abstract class Component extends TestObject{
    
    //---------LOGIN-----------
    
    public final void sendLogin(Message m){
	if(!hasRoot())
	    Basic.error("Cannot login - I've no Root!");
	if(hasParent())
	    getParent().processLogin(this,m);	
    }
    
    protected void processLogin(Component child,Message m){
    }

    //-------------- CHILDRENS-----------
    
    protected void processChildRemove(Component child){
    }

    private void sendChildRemove(Component child){
	// Called with the detached component at every level, starting with that component itself,
	// while the parent links are still in place.
	processChildRemove(child);
	if(hasParent())
	    getParent().sendChildRemove(child);
    }

    //--------------- PARENT ------------
    
    private Component parent;

    public void setParent(Component newParent){
	if(parent!=null)
	    Basic.error("Component already has parent!");
	if(newParent==null)
	    Basic.error("Invalid parent - null!");

	parent=newParent;
    }
    
    public final Component getParent(){
	return parent;
    }

    public void removeParent(){
	if(parent==null)
	    Basic.error("Component has no parent!");
	
	sendChildRemove(this);
	
	parent=null;
    }
    
    public boolean hasParent(){
	if(parent!=null)
	    return true;
	return false;
    }
    
    //--------------ROOT --------------
    
    protected void doRootSet(){
    }
    
    protected void doRootRemove(){
    }

    private RootComponent root;
    
    public final void setRoot(RootComponent newRoot){
	if(root!=null)		
	    Basic.error("Component already has root!");
	if(newRoot==null)
	    Basic.error("Invalid root - null!");
	
	// The root is stored before doRootSet runs, so overrides can read getRoot; removeRoot likewise
	// calls doRootRemove while the root is still set.
	root=newRoot;
	doRootSet();
    }
   
    public final RootComponent getRoot(){
	return root;
    }
    
    public final void removeRoot(){
	if(root==null)
	    Basic.error("Component has no root!");
	
	doRootRemove();
			
	root=null;
    }
    
    public final boolean hasRoot(){
	if(getRoot()!=null)
	    return true;
	return false;
    }

    public final void debugCheckRoot(){
	if(!hasRoot())
	    Basic.error("No root!");
    }

    //-------------- DEBUG -------------
    
    public void printPath(){
	System.out.println("Compaonent:"+this);
	if(hasParent())
	    getParent().printPath();
    }

}
