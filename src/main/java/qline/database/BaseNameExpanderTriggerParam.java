/*
 * Carries the table name being expanded; it is package-visible, so the trigger and the selector
 * read it directly.
 */
package qline.database;

import qline.trigger.TriggerParam;

public class BaseNameExpanderTriggerParam implements TriggerParam
{
    final String tablename;
    
    public BaseNameExpanderTriggerParam(String tablename)
    {
	this.tablename = tablename;
    }
}
