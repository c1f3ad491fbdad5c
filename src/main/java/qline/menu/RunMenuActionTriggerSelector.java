/*
 * Limits a plugin to one action id, or to every action when given null.
 */
package qline.menu;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class RunMenuActionTriggerSelector implements TriggerSelector {

	private final String actionId;
	
	public RunMenuActionTriggerSelector(String actionId) {
		this.actionId = actionId;
	}
	
	/**
	 * Exact, case-sensitive match; a param with a null id matches only a null selector id.
	 */
	public boolean match(RunMenuActionTriggerParam param) {
		if ( (actionId == null) || actionId.equals(param.actionId))
			return true;
		return false;
	}
	
	public TriggerId getTriggerId() {
		return RunMenuActionTrigger.triggerId;
	}
	
}
