/*
 * Plugin answer to an AfterModify call. acceptTrans carries the verdict, and runTriggers goes to
 * TriggerResult. RESULT_TRUE, RESULT_FALSE and the one-argument constructor all pass true for
 * runTriggers.
 */
package qline.browser.triggers;

import qline.trigger.TriggerResult;

public class AfterModifyTriggerResult extends TriggerResult {

    public final boolean acceptTrans;

    public static final AfterModifyTriggerResult RESULT_FALSE =
        new AfterModifyTriggerResult(false);

    public static final AfterModifyTriggerResult RESULT_TRUE =
        new AfterModifyTriggerResult(true);

    public AfterModifyTriggerResult(boolean acceptTrans) {
        this(acceptTrans, true);
    }

    /**
     * runTriggers goes straight to the TriggerResult constructor.
     */
    public AfterModifyTriggerResult(boolean acceptTrans, boolean runTriggers) {
        super(runTriggers);
        this.acceptTrans = acceptTrans;
    }
}
