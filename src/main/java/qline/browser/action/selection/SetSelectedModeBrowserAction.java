/*
 * Enters selected mode. Only when the selection manager is not already in it, the table source is
 * switched behind a modal wait window. The action manager is then given the new mode together with
 * the browser's keys.
 */
package qline.browser.action.selection;

import qline.application.Application;
import qline.browser.action.BrowserWindowAction;
import qline.qwindows.ModalInfoWindow;

public class SetSelectedModeBrowserAction extends BrowserWindowAction
{
   public void run()
   {
      if (bw.getTableSource().getSelectionManager().isSelectedMode())
         return;
      
      ModalInfoWindow w = Application.app.showModalInfo(bw.getChildrenModalParent(),
            Application.app.translate("QLINE", "Proszę czekać!"),
            Application.app.translate("QLINE", "Trwa przeorganizowanie pozycji."));
      
      // The wait window covers only the table source's reorganization; the action manager is
      // updated after it closes.
      bw.getTableSource().setSelectedMode(true);
      
      Application.app.hideModalInfo(w);
      bw.getActionManager().setSelectedMode(true, bw.getKeys());
   }
}
