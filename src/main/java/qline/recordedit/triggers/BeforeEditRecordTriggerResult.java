/*
 * Before-edit plugin outcome carrying only the runTriggers flag; the no-argument constructor
 * passes true.
 */
package qline.recordedit.triggers;

import qline.trigger.TriggerResult;

public class BeforeEditRecordTriggerResult extends TriggerResult
{
  public BeforeEditRecordTriggerResult()
  {
    this(true);
  }

  public BeforeEditRecordTriggerResult(boolean runTriggers)
  {
    super(runTriggers);
  }

}
