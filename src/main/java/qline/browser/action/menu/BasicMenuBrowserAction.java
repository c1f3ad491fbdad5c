/*
 * Shows a menu built by a subclass as a modal window: while it is open, the menu is the browser's
 * modal parent, and the previous parent is restored afterwards.
 */
package qline.browser.action.menu;

import qline.browser.action.BrowserWindowAction;
import qline.menu.MenuWindow;
import qline.qwindows.engine.Window;

public abstract class BasicMenuBrowserAction extends BrowserWindowAction {

    protected abstract MenuWindow buildMenu();

    public void run() {
        MenuWindow mw = buildMenu();
        Window oldModalParent = bw.getChildrenModalParent();
        bw.setChildrenModalParent(mw);
        mw.runCenter(oldModalParent);
        bw.setChildrenModalParent(oldModalParent);
    }
}
