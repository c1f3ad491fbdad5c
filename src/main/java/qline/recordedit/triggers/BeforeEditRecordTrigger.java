/*
 * Hook run before a record is edited. runBeforeEditRecord wraps the record and field managers in a
 * parameter object and hands it to TriggerManager.runPlugin. For a registered plugin,
 * verifyTriggerPlugin casts the plugin, selector and parameter to their before-edit types. A
 * present selector that does not match gives null; otherwise the plugin's result is returned.
 */
package qline.recordedit.triggers;

import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class BeforeEditRecordTrigger implements Trigger
{
  /**
   * Shared identity; BeforeEditRecordTriggerSelector.getTriggerId returns this object, which links
   * selectors to this trigger.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final BeforeEditRecordTrigger trigger = new BeforeEditRecordTrigger();

  public BeforeEditRecordTrigger()
  {
  }

  public BeforeEditRecordTriggerResult runBeforeEditRecord( RecordEditRecordManager  recMgr
                                                          , FieldControlManager fldmgr 
                                                          )
  {
    BeforeEditRecordTriggerParam param =
            new BeforeEditRecordTriggerParam(recMgr,fldmgr);
    // A null result survives the cast; a result of another TriggerResult subtype would throw
    // ClassCastException.
    return((BeforeEditRecordTriggerResult) TriggerManager.runPlugin(this,param));
  }

  // INTF: Trigger
  @Override
  public TriggerResult verifyTriggerPlugin( TriggerPlugin   plugin
                                          , TriggerSelector selector
                                          , TriggerParam    param
                                          )
  {
    BeforeEditRecordTriggerSelector          cselector = (BeforeEditRecordTriggerSelector) selector;
    BeforeEditRecordTriggerPlugin            cplugin = (BeforeEditRecordTriggerPlugin) plugin;
    BeforeEditRecordTriggerParam             cparam = (BeforeEditRecordTriggerParam) param;


    // Without a selector the plugin runs for every edit; null is returned for a skipped plugin.
    if ((cselector != null) && (!cselector.match(cparam))) return(null);
    return(cplugin.runBeforeEditRecord( cparam.recmgr
                                      , cparam.fldmgr 
                                      )
          );
  }

  // INTF: Trigger
  @Override
  public TriggerId getTriggerId()
  {
    return(triggerId);
  }

}
