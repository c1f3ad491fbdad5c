/*
 * Runs the create-browser hook. runCreateBrowser wraps the new BrowserWindow in a
 * CreateBrowserTriggerParam and passes it, with this trigger, to TriggerManager.runPlugin.
 * verifyTriggerPlugin checks the plugin's selector against that param and then calls the plugin
 * with the browser.
 */
package qline.browser.triggers;

import qline.browser.BrowserWindow;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class CreateBrowserTrigger implements Trigger {
  /**
   * This is the same object that CreateBrowserTriggerSelector.getTriggerId returns, which links
   * those selectors to this trigger.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final CreateBrowserTrigger trigger = new CreateBrowserTrigger();

  public CreateBrowserTriggerResult runCreateBrowser(BrowserWindow browser) {
    CreateBrowserTriggerParam param = new CreateBrowserTriggerParam(browser);
      
    // The cast assumes the result is a CreateBrowserTriggerResult or null.
    return (CreateBrowserTriggerResult)TriggerManager.runPlugin(this, param);
  }

  @Override
  public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param) {
    CreateBrowserTriggerSelector cselector = (CreateBrowserTriggerSelector)selector;
    CreateBrowserTriggerPlugin cplugin = (CreateBrowserTriggerPlugin)plugin;
    CreateBrowserTriggerParam cparam = (CreateBrowserTriggerParam)param;
    
    // A null selector applies the plugin to every browser. A selector that does not match returns
    // null.
    if ((cselector != null) && (cselector.match(cparam) == false))
      return null;
    
    return cplugin.runCreateBrowser(cparam.browser);
  }
  
  @Override
  public TriggerId getTriggerId() {
    return triggerId;
  }

}
