/*
 * Fixed bundle of the arguments to one AfterModify call. It holds recbef and recaft so a plugin
 * can compare the record before and after the change. Its fields are package-private for
 * AfterModifyTrigger.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserTabDefBlock;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.trigger.TriggerParam;

public class AfterModifyTriggerParam implements TriggerParam {

    final Transaction tr;
    final BrowserTabDefBlock btdf;
    final ReadOnlyRecord recbef;
    final ReadOnlyRecord recaft;
    final Window parentw;

    public AfterModifyTriggerParam(Transaction tr, BrowserTabDefBlock btdf,
                            ReadOnlyRecord recbef, ReadOnlyRecord recaft, Window parentw) {
        this.tr = tr;
        this.btdf = btdf;
        this.recbef = recbef;
        this.recaft = recaft;
        this.parentw = parentw;
    }
}
