/*
 * Builds on SimpleParent with the same body handling as Conductor: one body component parented
 * here and rooted whenever this component is. Login messages from any child are forwarded upward
 * unchanged.
 */
package qline.scm;

import qline.basics.Basic;
import qline.basics.Message;

public class ConductorWithChild extends SimpleParent{

    protected void processLogin(Component child,Message m){
	sendLogin(m);
    }
    
    protected void doRootSet(){
	super.doRootSet();
	if(hasConductorBody())
	    getConductorBody().setRoot(getRoot());
    }
    
    protected void doRootRemove(){
	super.doRootRemove();
	if(hasConductorBody())
	    getConductorBody().removeRoot();
    }

    //-------CONDUCTOR-BODY--------
    
    private Component conductorBody;
    
    protected final void setConductorBody(Component newConductorBody){
	if(conductorBody!=null)
	    Basic.error("Parent already has conductorBody!");
	if(newConductorBody==null)
	    Basic.error("Invalid conductorBody - null!");
	
	conductorBody=newConductorBody;	
	// The body gets its parent before its root, and a root is copied only when present; doRootSet
	// covers a root that arrives later.
	conductorBody.setParent(this);
	if(hasRoot())
	    conductorBody.setRoot(getRoot());
    }
   
    protected final Component getConductorBody(){
	return conductorBody;
    }
    
    protected final void removeConductorBody(){
	if(conductorBody==null)
	    Basic.error("Parent has no conductorBody!");

	if(hasRoot())
	    conductorBody.removeRoot();
	conductorBody.removeParent();
	conductorBody=null;
    }
    
    protected final boolean hasConductorBody(){
	if(getConductorBody()!=null)
	    return true;
	return false;
    }
}
