/*
 * Keeps one child linked to this parent. When the child is set it gets this parent and any root,
 * and when it is removed it loses both. A root set or removed later is passed on to any child, and
 * logins go straight to sendLogin.
 */
package qline.scm;

import qline.basics.Message;

public class BasicConductor extends SimpleParent
{
    protected void processLogin(Component client, Message m)
    {
        sendLogin(m);
    }

    protected void doChildSet()
    {
        super.doChildSet();
        getChild().setParent(this);

        if (hasRoot())
            getChild().setRoot(getRoot());
    }

    protected void doChildRemove()
    {
        super.doChildRemove();
        if (hasRoot())
            getChild().removeRoot();

        // Teardown runs in reverse of setup: the root goes first, then the parent link.
        getChild().removeParent();
    }

    // root handling
    
    protected void doRootSet()
    {
        super.doRootSet();
        if (hasChild())
            getChild().setRoot(getRoot());
    }

    protected void doRootRemove()
    {
        super.doRootRemove();
        if (hasChild())
            getChild().removeRoot();
    }


}

// end of qline.scm.BasicConductor
