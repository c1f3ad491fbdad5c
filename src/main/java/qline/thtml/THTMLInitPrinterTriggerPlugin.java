/*
 * Contract a plugin implements to build the builder and evaluator for one source and destination.
 */
package qline.thtml;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.trigger.TriggerPlugin;

public interface THTMLInitPrinterTriggerPlugin extends TriggerPlugin {
    public THTMLInitPrinterTriggerResult createTHTMLExecutors(String src, String dst, ReadOnlyRecord vars, Transaction tr);
}
