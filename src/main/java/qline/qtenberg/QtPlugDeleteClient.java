package qline.qtenberg;

/** <i>QtPlugDeleteClient</i> marks that an element
 * is a temporary element which can be deleted.
 */

public interface QtPlugDeleteClient {
	
	/** Checks if an object can be deleted in a specific moment.
	 * @param e object to be checked
	 * @return true if the object can be deleted
	 */
	public boolean isDeletable(QtElement e);
	
	/** Informs an object that it has been deleted from the buffer
	 * @param o deleted object
	 */
	public void delete(QtElement o);
	
}
