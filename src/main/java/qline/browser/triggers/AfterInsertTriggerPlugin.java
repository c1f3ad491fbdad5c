/*
 * Contract for AfterInsert plugins. It is called only after the plugin's selector, if any, has
 * matched.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserTabDefBlock;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.trigger.TriggerPlugin;

public interface AfterInsertTriggerPlugin extends TriggerPlugin {
    public AfterInsertTriggerResult runAfterInsertRecord(Transaction tr, BrowserTabDefBlock btdf, ReadOnlyRecord record, Window parentw);
}
