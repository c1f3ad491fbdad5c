/*
 * Registers one ActionTriggers plugin under both the column-action and the run-menu selectors for
 * QDDS, and keeps each returned handle through the inherited addHandle.
 */
package qline.qdds;

import qline.config.ColumnActionTriggerSelector;
import qline.menu.RunMenuActionTriggerSelector;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPlugin;

public class QDDSModule1 extends DefaultTriggerSet
{
  public QDDSModule1()
  {                        
  }
		
  public void register()
  {
    // Both selectors share this one plugin instance.
    TriggerPlugin tp = new ActionTriggers();
    addHandle(TriggerManager.register(new ColumnActionTriggerSelector("QDDS"),tp,false));
    addHandle(TriggerManager.register(new RunMenuActionTriggerSelector("QDDS"),tp,false));
  }
} // class QDDSModule1
