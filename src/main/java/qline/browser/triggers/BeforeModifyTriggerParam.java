/*
 * Immutable holder for a before-modify event's transaction, record-edit tab block, record and
 * parent window. It passes these from BeforeModifyTrigger to the selector and the plugin.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.trigger.TriggerParam;

public class BeforeModifyTriggerParam implements TriggerParam {
  /**
   * The fields are package-private, so the trigger and selector can read them directly.
   */
  final Transaction tr; 
  final RecordEditTabDefBlock retdb;
  final ReadOnlyRecord record;
  final Window parentw;
  
  
  public BeforeModifyTriggerParam(Transaction tr, RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw) {
    this.tr = tr;
    this.retdb = retdb;
    this.record = record;
    this.parentw = parentw;
  }

}
