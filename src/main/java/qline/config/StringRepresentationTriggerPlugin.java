/*
 * Implemented by plugins that supply a string representation maker for a table definition.
 */
package qline.config;

import qline.trigger.TriggerPlugin;

public interface StringRepresentationTriggerPlugin extends TriggerPlugin 
{
  public StringRepresentationTriggerResult getStringRepresentationMaker(TabDefinitionBlock tabdef);
}
