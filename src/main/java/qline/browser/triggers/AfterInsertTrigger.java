/*
 * Runs the AfterInsert hook. runAfterInsertRecord packs the transaction, tab definition block,
 * inserted record and parent window into a param and passes it to TriggerManager.runPlugin.
 * verifyTriggerPlugin applies the plugin's selector and, on a match, calls the plugin with the
 * unpacked values. The shared triggerId ties AfterInsertTriggerSelector to this trigger.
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

public class AfterInsertTrigger implements Trigger {

    /**
     * Returned both here and by AfterInsertTriggerSelector.getTriggerId.
     */
    public static final TriggerId triggerId = new TriggerId();
    public static final AfterInsertTrigger trigger = new AfterInsertTrigger();

    public AfterInsertTriggerResult runAfterInsertRecord(Transaction tr, BrowserTabDefBlock btdf,
                                    ReadOnlyRecord record, Window parentw) {
        AfterInsertTriggerParam param = new AfterInsertTriggerParam(tr, btdf, record, parentw);
        return (AfterInsertTriggerResult) TriggerManager.runPlugin(this, param);
    }

    /**
     * Returns null when the selector rejects the param, and otherwise returns the plugin's
     * AfterInsertTriggerResult. A null selector matches every call.
     */
    public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param) {
        AfterInsertTriggerSelector cselector = (AfterInsertTriggerSelector) selector;
        AfterInsertTriggerPlugin cplugin = (AfterInsertTriggerPlugin) plugin;
        AfterInsertTriggerParam cparam = (AfterInsertTriggerParam) param;

        if (cselector != null) {
            if (cselector.match(cparam) == false) {
                return null;
            }
        }

        return cplugin.runAfterInsertRecord(cparam.tr, cparam.btdf, cparam.record, cparam.parentw);
    }

    public TriggerId getTriggerId() {
        return triggerId;
    }
}
