/*
 * Adds the action as a protected field for subclasses to set, and getAction returns it unchanged.
 */
package qline.action;

import qline.basics.Action;

public abstract class BasicActionInfo extends BasicActionDescription implements
		ActionInfo {

	protected Action action;

	public Action getAction() {
		return action;
	}
}
