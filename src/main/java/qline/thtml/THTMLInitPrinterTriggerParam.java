/*
 * Immutable bundle of source, destination, variables and transaction handed to plugins; the public
 * final fields are read directly by verifyTriggerPlugin.
 */
package qline.thtml;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.trigger.TriggerParam;

public class THTMLInitPrinterTriggerParam implements TriggerParam {
    public final String src;
    public final String dst;
    public final ReadOnlyRecord vars;
    public final Transaction tr;

    public THTMLInitPrinterTriggerParam(String src, String dst, ReadOnlyRecord vars, Transaction tr) {
        this.src = src;
        this.dst = dst;
        this.vars = vars;
        this.tr = tr;
    }

}
