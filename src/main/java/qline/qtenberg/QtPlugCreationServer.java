package qline.qtenberg;

/** <i>QtPlugCreationServer</i> is an interface for a server
 * informed when a creation client finishes its creation mode.
 */
 
public interface QtPlugCreationServer {

	/** Informs about a creation in the QtPlugCreationClient.
	 * @param server server serving the client
	 * @param creator current client, i.e., the client informing about the creation
	 * @param successful full success of all objects created in the client
	 */
	public void creationFinished(QtElement server, QtPlugCreationClient creator, boolean successful);
	
}
