/*
 * Runs the AfterModify hook. runAfterModifyRecord packs the transaction, tab definition block, the
 * records before and after the change, and the parent window into a param for
 * TriggerManager.runPlugin. verifyTriggerPlugin applies any AfterModifyTriggerSelector and, on a
 * match, calls the plugin's runAfterModifyRecord with the values unpacked. The triggerId field
 * identifies this trigger to the manager.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserTabDefBlock;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class AfterModifyTrigger implements Trigger {

    /**
     * Identifier this trigger returns from getTriggerId.
     */
    public static final TriggerId triggerId = new TriggerId();
    public static final AfterModifyTrigger trigger = new AfterModifyTrigger();

    public AfterModifyTriggerResult runAfterModifyRecord(Transaction tr,
                                BrowserTabDefBlock btdf, ReadOnlyRecord recbef,
                                ReadOnlyRecord recaft, Window parentw) {
        AfterModifyTriggerParam param = new AfterModifyTriggerParam(tr,
                                                btdf, recbef, recaft, parentw);
        return (AfterModifyTriggerResult) TriggerManager.runPlugin(this, param);
    }

    /**
     * A selector that rejects the param makes this return null. Without a selector, every plugin
     * runs and its result is returned.
     */
    public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param) {
        AfterModifyTriggerSelector cselector = (AfterModifyTriggerSelector) selector;
        AfterModifyTriggerPlugin cplugin = (AfterModifyTriggerPlugin) plugin;
        AfterModifyTriggerParam cparam = (AfterModifyTriggerParam) param;

        if (cselector != null) {
            if (cselector.match(cparam) == false) {
                return null;
            }
        }

        return cplugin.runAfterModifyRecord(cparam.tr, cparam.btdf, cparam.recbef,
                                                    cparam.recaft, cparam.parentw);
    }

    public TriggerId getTriggerId() {
        return triggerId;
    }
}
