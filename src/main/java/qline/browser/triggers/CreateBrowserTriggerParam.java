/*
 * Immutable holder that carries the browser window to the selector and the plugin.
 */
package qline.browser.triggers;

import qline.browser.BrowserWindow;
import qline.trigger.TriggerParam;

public class CreateBrowserTriggerParam implements TriggerParam {
  final BrowserWindow browser;
  
  
  public CreateBrowserTriggerParam(BrowserWindow browser) {
    this.browser = browser;
  }

}
