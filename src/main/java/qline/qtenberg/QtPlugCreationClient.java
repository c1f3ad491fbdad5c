package qline.qtenberg;

/** <i>QtPlugCreationClient</i> is an interface for objects which support some form of tool mode,
 * if it becomes bound to QtPlugCreationServer.
 */
 
public interface QtPlugCreationClient {

	/** Methods creates an object in a tool mode, usually when the user has pressed
	 * a button on a toolbar. This method can create an object with some default settings,
	 * and inform the creation server.<br>
	 * In order to finish the creation mode, creationFinished(QtElement, QtPlugCreationClient, boolean)
	 * method must be called by the client.
	 * @param server server serving the client
	 */
	public void create(QtElement server);

}
