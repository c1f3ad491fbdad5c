/*
 * Outcome of an after-edit plugin: whether to proceed, whether to accept the transaction, and the
 * runTriggers flag held by TriggerResult.
 */
package qline.recordedit.triggers;

import qline.trigger.TriggerResult;

public class AfterEditRecordTriggerResult extends TriggerResult
{
  public final boolean          proceed;
  public final boolean          acceptTransaction;

  public AfterEditRecordTriggerResult(boolean proceed)
  {
    // Defaults to accepting the transaction and passing true as runTriggers.
    this(proceed,true,true);
  }

  public AfterEditRecordTriggerResult(boolean proceed, boolean acceptTrans, boolean runTriggers)
  {
    super(runTriggers);
    this.proceed      = proceed;
    this.acceptTransaction = acceptTrans;
  }

  public String toString()
  {
    // Prints only the two flags declared in this class.
    return("AfterEditRecordTriggerResult PROCEEED:"+proceed+" ACCEPT:"+acceptTransaction);
  }

}
