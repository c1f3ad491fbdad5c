/*
 * Registers one shared RecordEditModifyTrigger under the "MODIFY" id for both menu actions and
 * column actions, keeping each registration handle in the inherited handles list.
 */
package qline.recordedit.triggers;

import qline.config.ColumnActionTriggerSelector;
import qline.menu.RunMenuActionTriggerSelector;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

public class RecordEditTriggerSet extends DefaultTriggerSet
{
    public void register()
    {
        RecordEditModifyTrigger modifyTrigger = new RecordEditModifyTrigger();
        handles.add(TriggerManager.register(new RunMenuActionTriggerSelector("MODIFY"), modifyTrigger, false));
        handles.add(TriggerManager.register(new ColumnActionTriggerSelector("MODIFY"), modifyTrigger, false));
    }
}
