/*
 * Moves key focus around the enabled clients in a loop, wrapping past either end, and tells each
 * target which direction focus came from before asking it to take focus.
 */
package qline.scm;

public class BasicTopFocusPanel extends BasicFocusConductorPanel{

    public boolean allowTraverseToNext(){
	return true;
    }

    public boolean allowTraverseToPrev(){
	return true;
    }

    public void traversTopFocusForward(){
	KeyClient next=getEnabledClientAfterinLoop(getFocused());
	// With no enabled client to move to, focus stays where it is.
	if(next==null)
	    return;
	next.setFocusEntryNext();
	next.needKeyFocus();
    }
     
    public void traversTopFocusBackward(){
	KeyClient next=getEnabledClientBeforeinLoop(getFocused());
	if(next==null)
	    return;
	next.setFocusEntryPrev();
	next.needKeyFocus();
    }

    public void setFocusEntryNext(){
    }
    
    public void setFocusEntryPrev(){
    }

}
