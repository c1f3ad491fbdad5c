package qline.qtenberg;

import qline.scm.Graphics;

/** <i>QtPlugHighlightpaintClient</i> is an interface for a client
 * that draws a highlight of an element.
 */
 
public interface QtPlugHighlightpaintClient {

	/** Draws a dotted line for marking highlighted element. The line
	 * is usually drawn in a highlight area of the element (it may be
	 * for example a rectangular area in which the element is "drawn").
	 * @param element object of the element to be drawn
	 * @param g graphic on which this line should be drawn
	 */
	public void highlightpaint(QtElement element, Graphics g);
	
}
