/*
 * Contract for before-delete plugins. BeforeDeleteTrigger.verifyTriggerPlugin calls this method
 * with the param's fields once the plugin's selector matches or is null.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.trigger.TriggerPlugin;

public interface BeforeDeleteTriggerPlugin extends TriggerPlugin {
  public BeforeDeleteTriggerResult runBeforeDeleteRecord(Transaction tr, RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw, BrowserWindow browser);
}
