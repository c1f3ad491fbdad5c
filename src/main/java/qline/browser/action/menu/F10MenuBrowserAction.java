/*
 * Builds the menu of operations on selected rows: field fill and row delete, then, after a
 * separator, seven recount actions. Each entry wraps a new action in a BasicBrowserActionInfo
 * bound to the browser, and addAction labels it with a translated name; BasicMenuBrowserAction
 * shows the menu.
 */
package qline.browser.action.menu;

import qline.action.ActionInfo;
import qline.application.Application;
import qline.browser.action.BasicBrowserActionInfo;
import qline.browser.action.multi.AutFunRecountBrowserAction;
import qline.browser.action.multi.BaseFunAutFunRecountBrowserAction;
import qline.browser.action.multi.BaseFunRecountBrowserAction;
import qline.browser.action.multi.Copy2HistRecountBrowserAction;
import qline.browser.action.multi.LookupAutFunRecountBrowserAction;
import qline.browser.action.multi.LookupRecountBrowserAction;
import qline.browser.action.multi.MultiDeleteBrowserAction;
import qline.browser.action.multi.MultiFillBrowserAction;
import qline.browser.action.multi.VocCopyRecountBrowserAction;
import qline.menu.MenuWindow;

public class F10MenuBrowserAction extends BasicMenuBrowserAction {

    @Override
    protected MenuWindow buildMenu() {
        // The browser owns the menu, and the title is translated under the QLINE domain like every
        // label below.
        MenuWindow mw = new MenuWindow(bw);
        mw.setTitle(Application.app.translate("QLINE", "Operacje na zaznaczonych"));

        // Each info passes null for its three middle arguments and the browser last; only its
        // action object reaches the menu.
        addAction(mw, Application.app.translate("QLINE", "Wypełnianie pól"),
                new BasicBrowserActionInfo(new MultiFillBrowserAction(), null, null, null, bw));
        addAction(mw, Application.app.translate("QLINE", "Usuwanie pozycji"),
                new BasicBrowserActionInfo(new MultiDeleteBrowserAction(), null, null, null, bw));
        // The horizontal line separates the fill and delete entries from the seven recount entries
        // below it.
        mw.addHorizLine();
        addAction(mw, Application.app.translate("QLINE", "Przeliczanie AutFunów"),
                new BasicBrowserActionInfo(new AutFunRecountBrowserAction(), null, null, null, bw));
        addAction(mw, Application.app.translate("QLINE", "Przeliczanie BaseFunów"),
                new BasicBrowserActionInfo(new BaseFunRecountBrowserAction(), null, null, null, bw));
        addAction(mw, Application.app.translate("QLINE", "Przeliczanie BaseFunów i AutFunów"),
                new BasicBrowserActionInfo(new BaseFunAutFunRecountBrowserAction(), null, null, null, bw));
        addAction(mw, Application.app.translate("QLINE", "Przeliczanie C2H"),
                new BasicBrowserActionInfo(new Copy2HistRecountBrowserAction(), null, null, null, bw));
        addAction(mw, Application.app.translate("QLINE", "Przeliczanie Lookupów"),
                new BasicBrowserActionInfo(new LookupRecountBrowserAction(), null, null, null, bw));
        addAction(mw, Application.app.translate("QLINE", "Przeliczanie Lookupów i AutFunów"),
                new BasicBrowserActionInfo(new LookupAutFunRecountBrowserAction(), null, null, null, bw));
        addAction(mw, Application.app.translate("QLINE", "Przeliczanie pól ze słowników"),
                new BasicBrowserActionInfo(new VocCopyRecountBrowserAction(), null, null, null, bw));

        return mw;
    }

    /**
     * The label is set on the wrapped action, because the menu receives only that action; the info
     * object is not kept.
     */
    private void addAction(MenuWindow mw, String name, ActionInfo action) {
        action.getAction().setLabel(name);
        mw.addAction(action.getAction());
    }
}
