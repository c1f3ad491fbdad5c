package qline.qtenberg;

import qline.basics.Array;

/**
 * fill returning true means the mirror's buffer needs an update, and fix is the documented step
 * for repairing the mirror after that update.
 */
public interface QtPlugFillClient {
	
	/** This method is informed about each element we draw on a page.
	 * @return true if the mirror's buffer needs an update
	 * @param el original element
	 * @param mirror current mirror of the element on the buffer of the page
	 * @param buffer current buffer
	 * @param o additional object
	 * @param parents array of parents
	 * @param limped limped flag
	 */
	public boolean fill(QtElement el, QtElement mirror, QtBuffer buffer, Object o, Array parents, boolean limped);

	/** Finds the mirror of an original element under the given father
	 * in the current buffer.
	 */
	public QtElement findMirror(QtElement orig, QtElement father, QtElement proposedMirror, QtBuffer currentBuffer);
	
	/** Fixes a mirror and its mirroring element after buffer's update.
	 */
	public void fix(QtElement el, QtElement mirror, QtBuffer buffer);
	
	public QtBuffer buildBuffer(QtElement el);
	
	/** Builds a mirror of an element.
	 */
	public QtElement buildMirror(QtElement el, QtElement el2);
	
}
