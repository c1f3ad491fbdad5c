package qline.config;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class ColumnActionTriggerSelector implements TriggerSelector
{
	String actionId;

	/**
		Gdy actionId jest null, selektor pasuje do wszystkich akcji.
	*/
	public ColumnActionTriggerSelector(String actionId)
	{
		this.actionId = actionId;
	}

	public boolean match(ColumnActionTriggerParam param)
	{
		//jeśli nie podano obsługiwanej akcji, to pasuje do wszystkich akcji
		if(actionId == null) return true;

		// Exact, case-sensitive comparison; a null actionident would throw here.
		if(param.actionident.equals(actionId)) return true;
		return false;
	}

	public TriggerId getTriggerId()
	{
		return ColumnActionTrigger.triggerId;
	}
}
