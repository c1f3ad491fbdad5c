/*
 * Before-insert outcome whose doinsert flag carries the plugin's verdict. RESULT_TRUE and
 * RESULT_FALSE are shared instances for the two values.
 */
package qline.browser.triggers;

import qline.trigger.TriggerResult;

public class BeforeInsertTriggerResult extends TriggerResult {
  public final boolean doinsert;

  public BeforeInsertTriggerResult(boolean doinsert) {
    // Every instance passes false to TriggerResult.
    super(false);

    this.doinsert = doinsert;
  }

  public static final BeforeInsertTriggerResult RESULT_FALSE = new BeforeInsertTriggerResult(false);
  public static final BeforeInsertTriggerResult RESULT_TRUE = new BeforeInsertTriggerResult(true);

}
