/*
 * Holds the maker a plugin built, so the trigger can return it to the caller.
 */
package qline.config;

import qline.trigger.TriggerResult;

public class StringRepresentationTriggerResult extends TriggerResult
{
  public final StringRepresentationMaker maker;
  public StringRepresentationTriggerResult(StringRepresentationMaker maker)
  {
    super(false);
    this.maker = maker;
  }
}
