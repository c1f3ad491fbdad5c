/*
 * Flushes pending field edits, then opens a search window at a fixed point over the browser. The
 * window gets the browser's record-edit definition and the fields of the table's current order.
 */
package qline.browser.action.standard;

import qline.application.Application;
import qline.basics.ReadOnlyArray;
import qline.browser.action.BrowserWindowAction;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.SearchEditWindow;
import qline.scm.Point;

/**
 * Akcja znajdowania rekordu
 */
public class SearchBrowserAction extends BrowserWindowAction {

    private static final Point WINDOW_POINT = new Point(50, 70);

    public void run() {
        bw.flushAll();  // Wymuś zaakceptowanie poprzednich zmian wstępnych we wszystkich polach okna

		Application.app.getConfigHolder().getOrdersHolder();
		// The fields of the currently selected order are the ones handed to the search window.
		ReadOnlyArray fields = bw.getTableSource().getOrderManager().getCurrentOrder();
        RecordEditTabDefBlock recdef = bw.getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder());
       
        SearchEditWindow recEd = new SearchEditWindow(recdef, Application.app, fields, bw);
        recEd.runAtPoint(bw.getChildrenModalParent(), WINDOW_POINT);
    }

    public boolean shouldRefresh() {
        return false;
    }


}
