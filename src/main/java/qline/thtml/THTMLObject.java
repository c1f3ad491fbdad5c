/*
 * Abstract base for objects that the template engine calls by method name with an argument array.
 * setContext does nothing unless a subclass overrides it. The two checks report an error through
 * Basic.error when the argument count is not exactly argc, or falls outside argmin to argmax.
 */
package qline.thtml;

import qline.basics.Basic;
import qline.basics.ReadOnlyArray;

public abstract class THTMLObject {
    public final static String THTMLOBJECT_PREFIX="qline.thtml.TObj";

    public void setContext(THTMLContext context) {
    }
    
    public abstract Object runMethod(String method,ReadOnlyArray args);
    
    protected final static void checkArgs(String method,ReadOnlyArray args,int argc) {
        if (args.getSize()!=argc)
            Basic.error("illegal argument count got:"+args.getSize()+" needed:"+argc+" for method:"+method);
    }
    
    protected final static void checkBetweenArgs(String method,ReadOnlyArray args,int argmin, int argmax) {
        if (args.getSize()<argmin || args.getSize()>argmax)
            Basic.error("illegal argument count got:"+args.getSize()+" needed min:"+argmin+" max:"+argmax+" for method:"+method);
    }
}
