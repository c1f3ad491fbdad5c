/*
 * Contract for plugins that are called when a browser is created.
 */
package qline.browser.triggers;

import qline.browser.BrowserWindow;
import qline.trigger.TriggerPlugin;

public interface CreateBrowserTriggerPlugin extends TriggerPlugin {
  public CreateBrowserTriggerResult runCreateBrowser(BrowserWindow browser);
}
