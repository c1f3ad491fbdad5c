/*
 * Fixed bundle of the arguments to one AfterBroAccTrans call. Its fields are package-private so
 * the trigger and selector can read them directly.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.scm.ModalParent;
import qline.trigger.TriggerParam;

public class AfterBroAccTransTriggerParam implements TriggerParam {
    /**
     * Operation bit mask. The selector ANDs it with its own OPERATION_TYPE flags.
     */
    final int oper;
    final BrowserWindow bw;
    final ReadOnlyRecord recbef;
    final ReadOnlyRecord recaft;
    final ModalParent mp;

    public AfterBroAccTransTriggerParam(int oper, BrowserWindow bw, ReadOnlyRecord recbef, ReadOnlyRecord recaft, ModalParent mp) {
        this.oper = oper;
        this.bw = bw;
        this.recbef = recbef;
        this.recaft = recaft;
        this.mp = mp;
    }   
}
