/*
 * Before-delete outcome whose dodelete flag carries the plugin's verdict. RESULT_TRUE and
 * RESULT_FALSE are shared instances for the two values.
 */
package qline.browser.triggers;

import qline.trigger.TriggerResult;

public class BeforeDeleteTriggerResult extends TriggerResult {
  public final boolean dodelete;

  public BeforeDeleteTriggerResult(boolean dodelete) {
    // Every instance passes false to TriggerResult.
    super(false);

    this.dodelete = dodelete;
  }

  public static final BeforeDeleteTriggerResult RESULT_TRUE = new BeforeDeleteTriggerResult(true);
  public static final BeforeDeleteTriggerResult RESULT_FALSE = new BeforeDeleteTriggerResult(false);

}
