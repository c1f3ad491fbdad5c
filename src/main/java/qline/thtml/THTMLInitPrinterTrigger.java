/*
 * Trigger through which plugins supply the builder and evaluator used to print from src to dst.
 * createTHTMLExecutors wraps its arguments in a param object and hands it to TriggerManager.
 * verifyTriggerPlugin checks a plugin's selector and, when the selector is absent or matches, asks
 * the plugin for its result.
 */
package qline.thtml;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class THTMLInitPrinterTrigger implements Trigger {
    /**
     * Shared identifier that selectors return to bind themselves to this trigger.
     */
    public static final TriggerId triggerId = new TriggerId();
    public static final THTMLInitPrinterTrigger trigger = new THTMLInitPrinterTrigger();

    public THTMLInitPrinterTriggerResult createTHTMLExecutors(String src, String dst, ReadOnlyRecord vars, Transaction tr) {
        THTMLInitPrinterTriggerParam param = new THTMLInitPrinterTriggerParam(src, dst, vars, tr);
        return (THTMLInitPrinterTriggerResult)TriggerManager.runPlugin(this, param);
    }

    public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector sel, TriggerParam param) {
        THTMLInitPrinterTriggerSelector selector = (THTMLInitPrinterTriggerSelector)sel;
        THTMLInitPrinterTriggerPlugin cplugin = (THTMLInitPrinterTriggerPlugin)plugin;
        THTMLInitPrinterTriggerParam cparam = (THTMLInitPrinterTriggerParam)param;
        if (selector == null || selector.match(cparam) == true) {
            return cplugin.createTHTMLExecutors(cparam.src, cparam.dst, cparam.vars, cparam.tr);
        } else {
            // A null result means this plugin does not apply to these parameters.
            return null;
        }
    }

    public TriggerId getTriggerId() {
        return triggerId;
    }

}
