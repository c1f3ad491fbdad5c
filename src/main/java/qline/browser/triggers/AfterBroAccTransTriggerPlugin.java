/*
 * Contract for AfterBroAccTrans plugins. The trigger calls it with the param fields unpacked, only
 * after any selector has matched.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.scm.ModalParent;
import qline.trigger.TriggerPlugin;

public interface AfterBroAccTransTriggerPlugin extends TriggerPlugin {
    public AfterBroAccTransTriggerResult runAfterBroAccTrans(int oper, BrowserWindow bw, ReadOnlyRecord recbef, ReadOnlyRecord recaft, ModalParent mp);
}
