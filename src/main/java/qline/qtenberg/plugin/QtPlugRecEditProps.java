/*
 * Supplies a single properties tab, index 0: a record-edit parameter window for the tab named in
 * the init record. Any other index gets null.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPropertiesClient;
import qline.qtenberg.QtPlugin;
import qline.qwindows.engine.Window;

public class QtPlugRecEditProps extends QtPlugin implements QtPlugPropertiesClient {
  public static String FIELD_TAB="tab";
  public Window getWindowTab(QtElement e,int i,Runnable r) {
    if(i!=0) return null;
    return new QtRecEditParamsWindow(paintS,paramsS,e,initRecord.getString(FIELD_TAB),r);
  }
}
