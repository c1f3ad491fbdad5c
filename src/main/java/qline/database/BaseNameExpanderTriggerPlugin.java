/*
 * Plugin hook that returns the expanded form of a table name.
 */
package qline.database;

import qline.trigger.TriggerPlugin;

public interface BaseNameExpanderTriggerPlugin extends TriggerPlugin
{
    public BaseNameExpanderTriggerResult expandName(String tablename);
}
