/*
 * Asks plugins to map a table name to another name. expandName wraps the name in a param, hands it
 * to TriggerManager.runPlugin and casts the result back. For each plugin checked,
 * verifyTriggerPlugin returns null when a selector is present and does not match the name;
 * otherwise it returns the plugin's expandName result.
 */
package qline.database;

import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class BaseNameExpanderTrigger implements Trigger
{
    /**
     * Shared id that links this trigger with its selectors.
     */
    public static final TriggerId triggerId = new TriggerId();

    public static final BaseNameExpanderTrigger trigger = new BaseNameExpanderTrigger();
    
    public BaseNameExpanderTriggerResult expandName(String tablename)
    {
	BaseNameExpanderTriggerParam param = new BaseNameExpanderTriggerParam(tablename);
	return (BaseNameExpanderTriggerResult)TriggerManager.runPlugin(this, param);
    }

    public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param)
    {
	BaseNameExpanderTriggerSelector cselector = (BaseNameExpanderTriggerSelector)selector;
	BaseNameExpanderTriggerPlugin cplugin = (BaseNameExpanderTriggerPlugin)plugin;
	BaseNameExpanderTriggerParam cparam = (BaseNameExpanderTriggerParam)param;
	if(cselector != null && ! cselector.match(cparam))
	    return null;
	return cplugin.expandName(cparam.tablename);
    }

    public TriggerId getTriggerId()
    {
	return triggerId;
    }
}
