package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserTabDefBlock;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.trigger.TriggerPlugin;

/**
 * Contract for AfterModify plugins. They receive both the before and after records and return an
 * AfterModifyTriggerResult.
 */
public interface AfterModifyTriggerPlugin extends TriggerPlugin {
    public AfterModifyTriggerResult runAfterModifyRecord(Transaction tr, BrowserTabDefBlock btdf,
                                            ReadOnlyRecord recbef, ReadOnlyRecord recaft, Window parentw);
}
