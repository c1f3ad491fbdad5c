package qline.qtenberg;

/** <i>QtPlugButtonServer</i> is an interface for a server supporting active buttons in Qtenberg.
 */
 
public interface QtPlugButtonServer {

	/** Returns proper cursor's tolerance from a button when the cursor is not "pushed".
	 */
	public double getClickTolerance();
	
}
