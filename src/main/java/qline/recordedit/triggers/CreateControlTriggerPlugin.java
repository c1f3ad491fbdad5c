package qline.recordedit.triggers;

import qline.basics.Param;
import qline.recordedit.FieldControlManager;
import qline.trigger.TriggerPlugin;

/**
 * Contract for a plugin that builds a field control, called only after its selector has matched.
 */
public interface CreateControlTriggerPlugin extends TriggerPlugin
{

  public CreateControlTriggerResult createControl( Param controlParam, String fieldId,  int mask, FieldControlManager fldmgr);

}
