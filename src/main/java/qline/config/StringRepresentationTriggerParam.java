/*
 * Carries the table definition to the selectors and plugins of the string representation trigger.
 */
package qline.config;

import qline.trigger.TriggerParam;

public class StringRepresentationTriggerParam implements TriggerParam
{
  final TabDefinitionBlock tabdef;
  public StringRepresentationTriggerParam(TabDefinitionBlock tabdef)
  {
    this.tabdef = tabdef;
  }
}
