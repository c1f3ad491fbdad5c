/*
 * Contract for code run after a record edit, called by AfterEditRecordTrigger once its selector
 * has matched.
 */
package qline.recordedit.triggers;

import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.trigger.TriggerPlugin;

public interface AfterEditRecordTriggerPlugin  extends TriggerPlugin
{

  /**
   * Receives the same managers that were passed to runAfterEditRecord.
   */
  public AfterEditRecordTriggerResult runAfterEditRecord( RecordEditRecordManager  recmgr
                                        , FieldControlManager  fldmgr 
                                        );

}
