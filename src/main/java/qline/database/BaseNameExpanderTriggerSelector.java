/*
 * Decides which expansion requests a plugin handles: a null table name matches every request, and
 * otherwise only requests for an equal name match. It reports the expander trigger's id.
 */
package qline.database;

import qline.trigger.TriggerId;
import qline.trigger.TriggerSelector;

public class BaseNameExpanderTriggerSelector implements TriggerSelector
{
    private String tablename;
    
    public BaseNameExpanderTriggerSelector()
    {
	this(null);
    }

    public BaseNameExpanderTriggerSelector(String tablename)
    {
	this.tablename = tablename;
    }

    public boolean match(BaseNameExpanderTriggerParam param)
    {
	if(tablename != null &&
	   ! tablename.equals(param.tablename))
	    return false;
	return true;
    }

    public TriggerId getTriggerId()
    {
	return BaseNameExpanderTrigger.triggerId;
    }
}
