/*
 * Plugin answer to an AfterInsert call. acceptTrans is the plugin's verdict, and runTriggers goes
 * to TriggerResult. The one-argument constructor and both shared constants pass true for
 * runTriggers.
 */
package qline.browser.triggers;

import qline.trigger.TriggerResult;

public class AfterInsertTriggerResult extends TriggerResult {

    public final boolean acceptTrans;

    public static final AfterInsertTriggerResult RESULT_FALSE =
        new AfterInsertTriggerResult(false);

    public static final AfterInsertTriggerResult RESULT_TRUE =
        new AfterInsertTriggerResult(true);

    public AfterInsertTriggerResult(boolean acceptTrans) {
        this(acceptTrans, true);
    }

    /**
     * runTriggers goes straight to the TriggerResult constructor.
     */
    public AfterInsertTriggerResult(boolean acceptTrans, boolean runTriggers) {
        super(runTriggers);
        this.acceptTrans = acceptTrans;
    }
}
