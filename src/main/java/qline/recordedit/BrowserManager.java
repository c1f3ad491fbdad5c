/*
 * Creates browser windows by tab name in plain, editable and multi-record-edit forms, and
 * refreshes an existing browser for a tab.
 */
package qline.recordedit;

import qline.browser.BrowserWindow;
import qline.browser.EditableBrowserWindow;
import qline.browser.MultiRecordEditBrowserWindow;

public interface BrowserManager {
  
  public BrowserWindow createBrowser(String tabName);
  
  public void refreshBrowser(String tabName);
  
  public EditableBrowserWindow createEditableBrowser(String tabName);
  
  public MultiRecordEditBrowserWindow createMultiRecordEditBrowser(String tabName);
  
}
