/*
 * Immutable bundle of the values for one control-creation request.
 * CreateControlTriggerSelector.match reads mask, fieldId and fldmgr directly, which the
 * package-private fields allow.
 */
package qline.recordedit.triggers;

import qline.basics.Param;
import qline.recordedit.FieldControlManager;
import qline.trigger.TriggerParam;

public class CreateControlTriggerParam implements TriggerParam 
{
  final Param                   controlParam;
  final String                  fieldId;
  /**
   * Compared for exact equality by the selector, not as a bit test.
   */
  final int                     mask;
  final FieldControlManager     fldmgr;

  public CreateControlTriggerParam( Param controlParam
                                  , String fieldId
                                  , int    mask
                                  , FieldControlManager fldmgr 
                                  )
  {
    this.controlParam = controlParam;
    this.fieldId      = fieldId;
    this.mask         = mask;
    this.fldmgr       = fldmgr;
  }

}
