/*
 * Before-modify outcome whose domodify flag carries the plugin's verdict. RESULT_TRUE and
 * RESULT_FALSE are shared instances for the two values.
 */
package qline.browser.triggers;

import qline.trigger.TriggerResult;

public class BeforeModifyTriggerResult extends TriggerResult {
  public final boolean domodify;

  public BeforeModifyTriggerResult(boolean domodify) {
    // Every instance passes false to TriggerResult.
    super(false);

    this.domodify = domodify;
  }

  public static final BeforeModifyTriggerResult RESULT_FALSE = new BeforeModifyTriggerResult(false);
  public static final BeforeModifyTriggerResult RESULT_TRUE = new BeforeModifyTriggerResult(true);

}
