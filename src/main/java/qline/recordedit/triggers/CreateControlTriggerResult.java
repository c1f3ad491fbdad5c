package qline.recordedit.triggers;

import qline.scm.Component;
import qline.trigger.TriggerResult;
import qline.win.FieldControl;

/**
 * Control built by a plugin, optionally with a separate component; it always passes false as
 * runTriggers.
 */
public class CreateControlTriggerResult extends TriggerResult
{
  public final FieldControl     control;
  public final Component        comp;

  public CreateControlTriggerResult(FieldControl control, Component comp)
  {
    super(false);
    this.comp    = comp;
    this.control = control;
  }

  /**
   * Leaves comp null, so callers must handle a missing component.
   */
  public CreateControlTriggerResult(FieldControl control)
  { this(control,null); }

}
