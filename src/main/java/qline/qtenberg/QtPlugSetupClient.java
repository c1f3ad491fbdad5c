/*
 * Pairs activate, which returns a boolean, with deactivate for a sender element.
 */
package qline.qtenberg;

public interface QtPlugSetupClient
{
	boolean activate(QtElement sender);
	
	void deactivate(QtElement sender);
}
