/*
 * Result with no data of its own. It always passes true to TriggerResult, and RESULT is a shared
 * instance.
 */
package qline.browser.triggers;

import qline.trigger.TriggerResult;

public class AfterBroAccTransTriggerResult extends TriggerResult {
   
    public static final AfterBroAccTransTriggerResult
        RESULT= new AfterBroAccTransTriggerResult();
    
    public AfterBroAccTransTriggerResult() {
        super(true);
    }
}
