/*
 * Builds the selection menu for BasicMenuBrowserAction from those of FILTER, COUNT, ALLMODE and
 * SELMODE that the browser has, each with its key shortcut.
 */
package qline.browser.action.menu;

import qline.action.ActionInfo;
import qline.application.Application;
import qline.menu.MenuWindow;
import qline.win.bricks.QImage;

public class SelectionMenuBrowserAction extends BasicMenuBrowserAction {

    /**
     * The array order sets the menu order; a name missing from the action manager is left out.
     */
    private String[] MENU_ACTION_NAMES = {"FILTER", "COUNT", "ALLMODE", "SELMODE"};

    @Override
    protected MenuWindow buildMenu() {
        MenuWindow mw = new MenuWindow(bw);
        mw.setTitle(Application.app.translate("QLINE", "Zaznaczenia"));
        // The icon is added only when the menu has no image yet.
        if (!mw.hasImage()) {
            mw.addImage(new QImage("icon/menuZaznaczanie.gif"));
        }
        for (int i = 0; i < MENU_ACTION_NAMES.length; i++) {
            if (bw.getActionManager().hasAction(MENU_ACTION_NAMES[i])) {
                ActionInfo action = bw.getActionManager().getActionInfo(MENU_ACTION_NAMES[i]);
                mw.addAction(action.getAction(), action.getKeyShortcut());
            }
        }
        return mw;
    }
}
