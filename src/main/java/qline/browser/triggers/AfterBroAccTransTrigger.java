/*
 * Runs the AfterBroAccTrans hook. runAfterBroAccTrans packs its arguments into an
 * AfterBroAccTransTriggerParam and passes it with this trigger to TriggerManager.runPlugin.
 * verifyTriggerPlugin checks one plugin against its selector and runs it on a match. The triggerId
 * links the matching selector type to this trigger.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.scm.ModalParent;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class AfterBroAccTransTrigger implements Trigger {

    /**
     * AfterBroAccTransTriggerSelector.getTriggerId returns this same object, which ties such
     * selectors to this trigger.
     */
    public static final TriggerId triggerId = new TriggerId();
    /**
     * Shared instance through which the hook is run.
     */
    public static final AfterBroAccTransTrigger trigger = new AfterBroAccTransTrigger();

    public AfterBroAccTransTriggerResult runAfterBroAccTrans(int oper, BrowserWindow bw, ReadOnlyRecord recbef, ReadOnlyRecord recaft, ModalParent mp) {
        AfterBroAccTransTriggerParam param = new AfterBroAccTransTriggerParam(oper, bw, recbef, recaft, mp);
        return (AfterBroAccTransTriggerResult) TriggerManager.runPlugin(this, param);
    }

    /**
     * Casts the plugin, selector and param to their AfterBroAccTrans types. It returns null when a
     * selector rejects the call; otherwise it returns the plugin's result.
     */
    public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param) {
        AfterBroAccTransTriggerSelector cselector = (AfterBroAccTransTriggerSelector) selector;
        AfterBroAccTransTriggerPlugin cplugin = (AfterBroAccTransTriggerPlugin) plugin;
        AfterBroAccTransTriggerParam cparam = (AfterBroAccTransTriggerParam) param;

        // A null selector applies the plugin to every call.
        if (cselector != null) {
            if (cselector.match(cparam) == false) {
                return null;
            }
        }

        return cplugin.runAfterBroAccTrans(cparam.oper, cparam.bw, cparam.recbef, cparam.recaft, cparam.mp);
    }

    public TriggerId getTriggerId() {
        return triggerId;
    }
}
