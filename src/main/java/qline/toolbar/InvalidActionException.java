/*
 * Checked exception that carries the toolbar item it was raised for.
 */
package qline.toolbar;

public class InvalidActionException extends Exception {

	private ToolbarItem ti;
	
	public InvalidActionException(ToolbarItem ti) {
		this.ti=ti;
	}
	
	public ToolbarItem getItem() {
		return ti;
	}
}
