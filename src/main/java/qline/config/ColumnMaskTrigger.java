/*
 * Lets plugins parse the parameters of a column mask read from configuration. readMaskParams wraps
 * the identifier and tokenizer in a ColumnMaskTriggerParam and passes it to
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
	Trigger pozwalający dodawać nowe maski pól sparsowanych z pliku konfiguracyjnego.

	@see ColumnMaskTriggerPlugin
*/
public class ColumnMaskTrigger implements Trigger
{
	/**
	 * Shared identity and single instance; ColumnMaskTriggerSelector returns this triggerId.
	 */
	public static final TriggerId triggerId=new TriggerId();
	public static final ColumnMaskTrigger trigger=new ColumnMaskTrigger();

	public ColumnMaskTriggerResult readMaskParams(String maskident, Tokenizer goodTokenizer)
	{
		ColumnMaskTriggerParam param = new ColumnMaskTriggerParam(maskident, goodTokenizer);
		return (ColumnMaskTriggerResult)TriggerManager.runPlugin(this, param);
	}

	public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam parameters)
	{
		ColumnMaskTriggerSelector cselector = (ColumnMaskTriggerSelector)selector;
		ColumnMaskTriggerPlugin cplugin = (ColumnMaskTriggerPlugin)plugin;
		ColumnMaskTriggerParam cparam = (ColumnMaskTriggerParam)parameters;

		// A null selector matches every mask. A selector that does not match yields null.
		if(cselector != null && !cselector.match(cparam)) return null;
		return cplugin.readMaskParams(cparam.maskident, cparam.tokenizer);
	}

	public TriggerId getTriggerId()
	{
		return triggerId;
	}
}
