/*
 * Menu action trigger result holding only the continue flag passed to TriggerResult, with shared
 * true and false instances.
 */
package qline.menu;

import qline.trigger.TriggerResult;

public class RunMenuActionTriggerResult extends TriggerResult {

	  public static final RunMenuActionTriggerResult RESULT_FALSE = new RunMenuActionTriggerResult(false);

	  public static final RunMenuActionTriggerResult RESULT_TRUE = new RunMenuActionTriggerResult(true);

	  public RunMenuActionTriggerResult(boolean cont) {
	    super(cont);
	  }
	  
}
