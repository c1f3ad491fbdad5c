/*
 * Contract for before-insert plugins. BeforeInsertTrigger.verifyTriggerPlugin calls this method
 * once the plugin's selector matches or is null.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.trigger.TriggerPlugin;

public interface BeforeInsertTriggerPlugin extends TriggerPlugin {
  public BeforeInsertTriggerResult runBeforeInsertRecord(Transaction tr, RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw);
}
