/*
 * Opens a slow-search window for the browser at the fixed point (50, 70) under the browser's
 * children modal parent; shouldRefresh reports false.
 */
package qline.browser.action.standard;

import qline.browser.action.BrowserWindowAction;
import qline.browser.action.standard.slowsearch.SlowSearchWindow;
import qline.scm.Point;

/**
 * Akcja wolnego szukania w tabelach indeksowanych po ID
 */
public class SlowSearchBrowserAction extends BrowserWindowAction {

    private static final Point WINDOW_POINT = new Point(50, 70);


    public void run() {
        SlowSearchWindow window = new SlowSearchWindow(bw);
        window.runAtPoint(bw.getChildrenModalParent(), WINDOW_POINT);
    }

    public boolean shouldRefresh() {
        return false;
    }

}
