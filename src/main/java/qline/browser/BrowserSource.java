/*
 * Constructing it or calling rebuild keeps nothing from the table scheme, orders or tab definition
 * passed in; only a properties-manager field is declared.
 */
package qline.browser;

import qline.basics.ReadOnlyArray;
import qline.browser.properties.BrowserPropertiesManager;

public class BrowserSource
{
  
  private BrowserPropertiesManager propertiesManager;
  
  public BrowserSource(TableScheme tableScheme,ReadOnlyArray orders,BrowserTabDefBlock btdf)
  {
  
  }

  public void rebuild(TableScheme tableScheme,ReadOnlyArray orders)
  {
  
  }
  

}
