/*
 * Opens the printouts menu from the browser's menu manager, with its icon, centred over the modal
 * parent's frame, after writing a translated title into the definition's header record.
 */
package qline.browser.action.menu;

import qline.application.Application;
import qline.basics.Record;
import qline.browser.action.BrowserWindowAction;
import qline.config.TabDefinitionBlock;
import qline.menu.MenuRunner;
import qline.scm.ModalParent;

public class PrintoutsMenuBrowserAction extends BrowserWindowAction {

    public void run() {
        TabDefinitionBlock tdb = bw.getMenuManager().getPrintoutsMenuTabDef();
        if (tdb == null) {
            return;
        }

        ModalParent mp = null;
        if (bw.getChildrenModalParent() != null) {
            mp = bw.getChildrenModalParent().getFrame();
        }
        String name = "icon/menuWydruki.gif";

        ((Record) tdb.getHeaderRec()).put("TITLE", Application.app.translate("QLINE", "Wydruki"));

        MenuRunner runner = new MenuRunner(tdb, bw, null);
        runner.runCenter(name, mp);
    }
}
