/*
 * Hook that lets plugins build the control for a field. createControl packs the control
 * parameters, field id, mask and field manager into one object and runs TriggerManager.runPlugin
 * with it. verifyTriggerPlugin casts to the create-control types, returns null when a present
 * selector rejects the parameter, and otherwise returns the plugin's result.
 */
package qline.recordedit.triggers;

import qline.basics.Param;
import qline.recordedit.FieldControlManager;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class CreateControlTrigger implements Trigger
{
  /**
   * Shared identity; CreateControlTriggerSelector.getTriggerId returns this object, linking
   * selectors to this trigger.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final CreateControlTrigger trigger = new CreateControlTrigger();

  public CreateControlTrigger()
  {
  }

  public CreateControlTriggerResult createControl( Param controlParam
                                                 , String fieldId
                                                 , int mask
                                                 , FieldControlManager fldmgr 
                                                 )
  {
    CreateControlTriggerParam param = new CreateControlTriggerParam(controlParam,fieldId,mask,fldmgr);
    // A null result passes the cast; any other TriggerResult subtype would throw
    // ClassCastException.
    return((CreateControlTriggerResult) TriggerManager.runPlugin(this,param));
  }

  // INTF: Trigger
  @Override
  public TriggerResult verifyTriggerPlugin( TriggerPlugin   plugin
                                          , TriggerSelector selector
                                          , TriggerParam    param
                                          )
  {
    CreateControlTriggerSelector          cselector = (CreateControlTriggerSelector) selector;
    CreateControlTriggerPlugin            cplugin = (CreateControlTriggerPlugin) plugin;
    CreateControlTriggerParam             cparam = (CreateControlTriggerParam) param;


    // Without a selector the plugin is offered every field; a null return marks a skipped plugin.
    if ((cselector != null) && (!cselector.match(cparam))) return(null);
    // The four values are passed on in the same order createControl received them.
    return(cplugin.createControl( cparam.controlParam
                                , cparam.fieldId 
                                , cparam.mask 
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
