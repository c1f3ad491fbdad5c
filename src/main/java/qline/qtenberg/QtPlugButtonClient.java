package qline.qtenberg;

/** <i>QtPlugButtonClient</i> marks that an element
 * is an active button which has a range and reacts on some mouse movement.
 * To simplify matters, the button is displayed as a rectangular area.
 * The real range and its shape depends on QtPlugButtonClient implementation.
 * The button has two phases: of pushing (on mouse pressed, when the button
 * is held pressed) and released (on mouse button released).<br><br>
 * It is supposed that at most one button can be <b>eventually pushed</b>
 * at the same moment of time (on mouse pressed, not released, not cursor moved
 * out of button's range).
 */

public interface QtPlugButtonClient {
	
	/** Returns a cursor type to be used in a highlight area of the button, or -1 if a mouse pointer
	 * is not included in the highlight area of the button.
	 * @param button active button
	 * @return a cursor type to demonstrate that this button can be clicked
	 */
	public int  getCursor(QtElement button);
	
	/** Returns distance from the cursor to the life field of the button. If the life field is
	 * a rectangular area, a distance is zero if and only if the cursor is inside the button.
	 * @param button active button
	 * @param x x of the cursor
	 * @param y y of the cursor
	 * @return distance from the cursor to this button
	 */
	public double getDistance(QtElement button, double x, double y);
	
	/** Informs a button it is "on". In this state,
	 * the button is "displayed" as "pushed".
	 * @param button active button
	 * @param x x of the cursor push
	 * @param y y of the cursor push
	 */
	public void push(QtElement button, double x, double y) ;
	
	/** Informs the button is "off", so this method is always run after
	 * push() or mouseDrag().
	 * @param button active button
	 */
	public void release(QtElement button);
	
	/** Brings the button into/off the "pre-highlighted" mouse-over state.
	 * This state should be visible to the user: the highlight field is drawn which
	 * is supposed to be the maximal life field of the button (when our button has
	 * a rhomb life field, the highlight can be the surround rectangle).
	 * This method is called when the client starts/ends mouse-over this
	 * button.
	 * @param button active button
	 * @param on true if switching to mouse-over, false when leaving it
	 */
	public void setHighlight(QtElement button, boolean on);
	
	/** Informs a button is dragged to a new location by dragging the cursor. In the usual case,
	 * when both points are inside the button's life field, this method shall not have any
	 * action, apart from that the "pressed" state remains active. Otherwise, when at least one
	 * of both points is out of button's "dragged out" field (usually the button's life field),
	 * the "dragged out" action shall take place.
	 * @param button active button
	 * @param fromX x of previous cursor location
	 * @param fromY y of previous cursor location
	 * @param toX x of current cursor location
	 * @param toY y of current cursor location
	 */
	public void mouseDrag(QtElement button, double fromX, double fromY, double toX, double toY);
	
}
