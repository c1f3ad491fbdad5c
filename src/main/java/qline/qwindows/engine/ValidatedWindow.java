/*
 * Window whose validate checks its direct ValidatedWindow children in order, stopping at the first
 * failure, and then its own _myValidation.
 */
package qline.qwindows.engine;

public class ValidatedWindow extends Window {
    public ValidatedWindow(String c)
    {
        super(c);
    }
    public final boolean validate() {
        boolean ok=true;
        for(int i=0;ok && i<children.getSize();i++) {
            if(children.get(i) instanceof ValidatedWindow)
                ok=((ValidatedWindow)children.get(i)).validate();
        }
        if(ok) ok=_myValidation();
        return ok;
    }
    /**
     * Default check always passes; subclasses override it.
     */
    public boolean _myValidation() {return true;}
}
