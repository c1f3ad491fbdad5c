/*
 * Hook run after a record has been edited. runAfterEditRecord bundles the record and field
 * managers into a parameter object and passes it to TriggerManager.runPlugin. For a registered
 * plugin, verifyTriggerPlugin casts the plugin, selector and parameter to their after-edit types.
 * It returns null when a selector is present and does not match; otherwise it returns the plugin's
 * own result.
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

public class AfterEditRecordTrigger implements Trigger
{
  /**
   * Identity that ties this trigger to its selectors, since
   * AfterEditRecordTriggerSelector.getTriggerId returns this same object.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final AfterEditRecordTrigger trigger = new AfterEditRecordTrigger();

  public AfterEditRecordTrigger()
  {
  }

  public AfterEditRecordTriggerResult runAfterEditRecord( RecordEditRecordManager  recMgr
                                        , FieldControlManager   fldmgr 
                                        )
  {
    AfterEditRecordTriggerParam param =
            new AfterEditRecordTriggerParam(recMgr,fldmgr);
    // A null result passes the cast; any TriggerResult of another subtype would throw
    // ClassCastException here.
    return((AfterEditRecordTriggerResult) TriggerManager.runPlugin(this,param));
  }

  // INTF: Trigger
  @Override
  public TriggerResult verifyTriggerPlugin( TriggerPlugin   plugin
                                          , TriggerSelector selector
                                          , TriggerParam    param
                                          )
  {
    AfterEditRecordTriggerSelector          cselector = (AfterEditRecordTriggerSelector) selector;
    AfterEditRecordTriggerPlugin            cplugin = (AfterEditRecordTriggerPlugin) plugin;
    AfterEditRecordTriggerParam             cparam = (AfterEditRecordTriggerParam) param;


    // A null selector lets the plugin run for every edit. A null return marks a plugin that was
    // skipped, as distinct from one that returned a result.
    if ((cselector != null) && (!cselector.match(cparam))) return(null);
    return(cplugin.runAfterEditRecord( cparam.recmgr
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
