/*
 * Immutable carrier for the managers of an after-edit call. Its fields are package-private so the
 * trigger and selector in this package can read them directly.
 */
package qline.recordedit.triggers;

import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.trigger.TriggerParam;

public class AfterEditRecordTriggerParam implements TriggerParam 
{
  final RecordEditRecordManager  recmgr;
  final FieldControlManager  fldmgr;

  public AfterEditRecordTriggerParam( RecordEditRecordManager  recmgr
                                    , FieldControlManager  fldmgr 
                                    )
  {
    this.fldmgr = fldmgr;
    this.recmgr = recmgr;
  }

}
