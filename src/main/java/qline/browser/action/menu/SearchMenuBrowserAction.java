/*
 * Shows a search menu built from those of SEARCH, SLOW_SEARCH and FILTER that the browser
 * registers, in that order, each with its key shortcut. While the menu is open it is the browser's
 * modal parent, and the previous parent is restored afterwards.
 */
package qline.browser.action.menu;

import qline.action.ActionInfo;
import qline.application.Application;
import qline.browser.action.BrowserWindowAction;
import qline.menu.MenuWindow;
import qline.qwindows.engine.Window;
import qline.win.bricks.QImage;

public class SearchMenuBrowserAction extends BrowserWindowAction {

    private String[] MENU_ACTION_NAMES = {"SEARCH", "SLOW_SEARCH", "FILTER"};

    public void run() {
        MenuWindow mw = new MenuWindow(bw);
        mw.setTitle(Application.app.translate("QLINE", "Wyszukiwanie"));
        // The default icon is added only when the menu carries no image yet.
        if (!mw.hasImage()) {
            mw.addImage(new QImage("icon/menuSzukaj.gif"));
        }
        for (int i = 0; i < MENU_ACTION_NAMES.length; i++) {
            // Names the action manager lacks are skipped, so when none of the three exists the
            // menu has no entries.
            if (bw.getActionManager().hasAction(MENU_ACTION_NAMES[i])) {
                ActionInfo action = bw.getActionManager().getActionInfo(MENU_ACTION_NAMES[i]);
                mw.addAction(action.getAction(), action.getKeyShortcut());
            }
        }
        Window oldModalParent = bw.getChildrenModalParent();
        bw.setChildrenModalParent(mw);
        mw.runCenter(oldModalParent);
        bw.setChildrenModalParent(oldModalParent);
    }
}
