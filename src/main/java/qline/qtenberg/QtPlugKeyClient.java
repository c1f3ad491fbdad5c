package qline.qtenberg;

/** <i>QtPlugKeyClient</i> is an interface that enables capturing key events for Qtenberg.
 */
 
public interface QtPlugKeyClient {

	/** Informs that a char is input.
	 * @param client this client
	 * @param ch char to be input
	 */
	public void keyType(QtElement client, char ch);
	
	/** Informs the client that it gains or loses the focus.
	 * @param client this client
	 * @param ok true if the focus is gained
	 */
	public void setFocus(QtElement client, boolean ok);
	
	/** Checks if a client may need a focus in the current
	 * moment.
	 * @param client this client
	 */
	public boolean isFocusTraversable(QtElement client);
	
	/** Informs the client that a key has been pressed.
	 * Focus is set.
	 * @param client this client
	 * @param keyCode virtual key id
	 */
	public void keyPress(QtElement client, int keyCode);
	
	/** Informs the client that a key has been pressed.
	 * Focus is not set.
	 * @param client this client
	 * @param keyCode virtual key id
	 */
	public void keyPressWithoutFocus(QtElement client, int keyCode);

}
