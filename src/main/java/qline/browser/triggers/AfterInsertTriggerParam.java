/*
 * Fixed bundle of the arguments to one AfterInsert call. Its package-private fields are read
 * directly by AfterInsertTrigger and AfterInsertTriggerSelector.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserTabDefBlock;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.trigger.TriggerParam;

public class AfterInsertTriggerParam implements TriggerParam {

    final Transaction tr;
    /**
     * The selector matches on this block's tab name and base table name.
     */
    final BrowserTabDefBlock btdf;
    final ReadOnlyRecord record;
    final Window parentw;

    public AfterInsertTriggerParam(Transaction tr, BrowserTabDefBlock btdf,
                                        ReadOnlyRecord record, Window parentw) {
        this.tr = tr;
        this.btdf = btdf;
        this.record = record;
        this.parentw = parentw;
    }
}
