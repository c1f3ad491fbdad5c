/*
 * Asks TriggerManager to run the plugins of this trigger with a parameter that wraps a table
 * definition, and returns the result holding the maker that was chosen. For each plugin,
 * verifyTriggerPlugin first checks the optional selector against that table, then lets the plugin
 * build a maker.
 */
package qline.config;

import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class StringRepresentationTrigger implements Trigger
{
  /**
   * The single id shared with the selectors, which return it from getTriggerId.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final StringRepresentationTrigger trigger = new StringRepresentationTrigger();

  public StringRepresentationTriggerResult getStringRepresentationMaker(TabDefinitionBlock tabdef)
  {
     StringRepresentationTriggerParam param = new StringRepresentationTriggerParam(tabdef);
     return (StringRepresentationTriggerResult) TriggerManager.runPlugin(this, param);
  }
  
  /**
   * Returns null when a non-null selector rejects the table; with no selector, every plugin is
   * asked for a maker.
   */
  public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param)
  {
    StringRepresentationTriggerSelector cselector = (StringRepresentationTriggerSelector) selector;
    StringRepresentationTriggerPlugin cplugin = (StringRepresentationTriggerPlugin) plugin;
    StringRepresentationTriggerParam cparam = (StringRepresentationTriggerParam) param;

    if(cselector != null)
    {
      if(!cselector.match(cparam))
        return null;
    }
    return cplugin.getStringRepresentationMaker(cparam.tabdef);
  }

  public TriggerId getTriggerId()
  {
    return triggerId;
  }
}
