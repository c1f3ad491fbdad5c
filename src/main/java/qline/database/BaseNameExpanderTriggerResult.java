/*
 * Result holding the expanded table name, with false passed to TriggerResult's constructor.
 */
package qline.database;

import qline.trigger.TriggerResult;

public class BaseNameExpanderTriggerResult extends TriggerResult
{
    public final String tablename;

    public BaseNameExpanderTriggerResult(String tablename)
    {
	super(false);
	this.tablename = tablename;
    }
}
