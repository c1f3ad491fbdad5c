/*
 * Declares the services a fill server offers: naming and updating buffers, a break-section flag
 * with its getter and setter, and making, continuing and retrieving element mirrors.
 */
package qline.qtenberg;

/** <i>QtPlugFillServer</i> is an interface for a server
 * informed about elements' fillings.
 */
 
public interface QtPlugFillServer {
	
	public String getUniqueBufferName(String prefix, QtElement el);
	
	public void updateBuffers(QtElement el);
	
	public void updateBufferName(QtElement el);
	
	public boolean isBreakSection();
	public void setBreakSection(boolean bs);
	public QtElement makeStandardMirror(QtElement el, QtElement el2);
	public void needsContinuation(QtElement ele, QtElement line);
	public QtElement getContinuedMirror(QtElement ele2);
	public QtElement makeMirror(QtElement el, QtElement el2);
}
