package qline.recordedit.triggers;

import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.trigger.TriggerPlugin;

/**
 * Contract for code run before a record edit, invoked by BeforeEditRecordTrigger after its
 * selector has matched.
 */
public interface BeforeEditRecordTriggerPlugin  extends TriggerPlugin
{

  public BeforeEditRecordTriggerResult runBeforeEditRecord( RecordEditRecordManager  recmgr
                                                          , FieldControlManager      fldmgr 
                                                          );

}
