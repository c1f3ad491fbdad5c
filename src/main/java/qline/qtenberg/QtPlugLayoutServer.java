package qline.qtenberg;

/** <i>QtPlugLayoutServer</i> is an interface for objects supporting layout managment.
 * <b>In case of disallowing a width, a height should go before a width!</b>
 */
 
public interface QtPlugLayoutServer {

	/** Marks that no preferred value is set. */
	public static final double NO_PREF_VALUE = 999999;
	
	/** Sets exact width for the client, but server can eventually veto.
	 * @param e client
	 * @param val new width of the client
	 * @return true if successful, false if the width has been rejected
	 */
	public boolean setExactWidth(QtElement e, double val);
	
	/** Sets exact height for the client, but server can eventually veto.
	 * @param e client
	 * @param val new height of the client
	 * @return true if successful, false if the height has been rejected
	 */
	public boolean setExactHeight(QtElement e, double val);
	
	/** Sets a width as close as possible.
	 * @param e client
	 * @param val desired width
	 */
	public void setClosestWidth(QtElement e, double val);
	
	/** Sets a height as close as possible.
	 * @param e client
	 * @param val desired height
	 */
	public void setClosestHeight(QtElement e, double val);
	
	/** Counts preferred sizes of the client and its kids, checks them
	 * against the fathers and, if accepted, lays the client out.
	 * @return true if the layout has been done, false otherwise
	 */
	public boolean forceLayout(QtElement client);
	
	/** Checks the preferred sizes set on the client against the client
	 * and its fathers, without running layout.
	 * Does no action for preferred sizes that are not set.
	 * @param client checked element
	 * @return true if the preferred sizes have been accepted
	 */
	public boolean forceCheck(QtElement client);
	
	/** Only checks and corrects sizes, does not run any doLayouts.
	 */
	public boolean checkPrefHeight(QtElement e, double val);
	
	/** Only checks and corrects sizes, does not run any doLayouts.
	 */
	public boolean checkPrefWidth(QtElement e, double val);
	
	/** Counts the preferred height and width and applies them.
	 * @param e Element, about whom we worry
	 */
	public void changeSizeToPrefSize(QtElement e);
	
	/** Counts the preferred height of an element and returns it.
	 * The preferred height parameter of the element is reset afterwards.
	 * @param e Element, about whom we worry
	 * @return preferred height of the element
	 */
	public double getPrefHeight(QtElement e);
	
	/** Counts the preferred width of an element and returns it.
	 * The preferred width parameter of the element is reset afterwards.
	 * @param e Element, about whom we worry
	 * @return preferred width of the element
	 */
	public double getPrefWidth(QtElement e);
	
}
