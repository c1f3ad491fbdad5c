/*
 * Opens the F2 menu defined by the browser's menu manager, with its icon, centred over the frame
 * of the browser's modal parent.
 */
package qline.browser.action.menu;

import qline.browser.action.BrowserWindowAction;
import qline.config.TabDefinitionBlock;
import qline.menu.MenuRunner;
import qline.scm.ModalParent;

public class F2MenuBrowserAction extends BrowserWindowAction {

    public void run() {
        TabDefinitionBlock tdb = bw.getMenuManager().getF2MenuTabDef();
        // Without an F2 menu definition, nothing is shown.
        if (tdb == null) {
            return;
        }
        // Without a modal parent window, mp stays null and runCenter receives null.
        ModalParent mp = null;
        if (bw.getChildrenModalParent() != null) {
            mp = bw.getChildrenModalParent().getFrame();
        }
        String name = "icon/menuNarzedzia.gif";
        MenuRunner runner = new MenuRunner(tdb, bw, null);
        runner.runCenter(name, mp);
    }
}
