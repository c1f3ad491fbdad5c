/*
 * Carries no data of its own. RESULT is a single shared instance.
 */
package qline.browser.triggers;

import qline.trigger.TriggerResult;

public class CreateBrowserTriggerResult extends TriggerResult {

  public CreateBrowserTriggerResult() {
    super(false);
  }

  public static final CreateBrowserTriggerResult RESULT = new CreateBrowserTriggerResult();

}
