/*
 * Carries the builder and evaluator that a plugin produced back to the caller of
 * createTHTMLExecutors.
 */
package qline.thtml;

import qline.trigger.TriggerResult;

public class THTMLInitPrinterTriggerResult extends TriggerResult {
    public final THTMLBuilder builder;
    public final THTMLEvaluator evaluator;

    public THTMLInitPrinterTriggerResult(THTMLBuilder builder, THTMLEvaluator evaluator) {
        super(false);
        this.evaluator = evaluator;
        this.builder = builder;
    }

}
