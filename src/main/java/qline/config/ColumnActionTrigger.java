/*
 * Lets plugins parse the parameters of a field action read from configuration. readActionParams
 * wraps the identifier and tokenizer in a ColumnActionTriggerParam and passes it to
 * TriggerManager.runPlugin. verifyTriggerPlugin filters each plugin by its selector and delegates
 * parsing to it.
 */
package qline.config;

import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

/**
	Trigger pozwalający dodawać nowe obsługi akcji pól sparsowanych z pliku konfiguracyjnego.

	@see ColumnActionTriggerPlugin
*/
public class ColumnActionTrigger implements Trigger
{
	/**
	 * Shared identity and single instance; ColumnActionTriggerSelector returns this triggerId.
	 */
	public static final TriggerId triggerId=new TriggerId();
	public static final ColumnActionTrigger trigger=new ColumnActionTrigger();

	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer goodTokenizer)
	{
		ColumnActionTriggerParam param = new ColumnActionTriggerParam(actionident, goodTokenizer);
		return (ColumnActionTriggerResult)TriggerManager.runPlugin(this, param);
	}

	public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam parameters)
	{
		ColumnActionTriggerSelector cselector = (ColumnActionTriggerSelector)selector;
		ColumnActionTriggerPlugin cplugin = (ColumnActionTriggerPlugin)plugin;
		ColumnActionTriggerParam cparam = (ColumnActionTriggerParam)parameters;

		// A null selector matches every action. A selector that does not match yields null instead
		// of a result.
		if(cselector != null && !cselector.match(cparam)) return null;
		return cplugin.readActionParams(cparam.actionident, cparam.tokenizer);
	}

	public TriggerId getTriggerId()
	{
		return triggerId;
	}
}
