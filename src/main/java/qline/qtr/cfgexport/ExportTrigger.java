/*
 * Registers one TriggerRunExport for the QTRCFG_EXPORT action twice, once as a menu action and
 * once as a column action, and keeps both returned handles in the trigger set.
 */
package qline.qtr.cfgexport;

import qline.config.ColumnActionTriggerSelector;
import qline.menu.RunMenuActionTriggerSelector;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

public class ExportTrigger extends DefaultTriggerSet
{

  public ExportTrigger()
  {
  }

  public void register()
  {
    TriggerRunExport trp=new TriggerRunExport();
    addHandle(TriggerManager.register(new RunMenuActionTriggerSelector("QTRCFG_EXPORT"),trp,false));
    addHandle(TriggerManager.register(new ColumnActionTriggerSelector("QTRCFG_EXPORT"),trp,false));
  }
}
