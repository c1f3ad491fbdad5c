/*
 * Toggles the selection of the browser's current row and then moves the grid cursor down one row.
 * Nothing happens in selected mode or when there is no current row.
 */
package qline.browser.action.selection;

import qline.browser.action.BrowserWindowAction;

public class InvertSelectionBrowserAction extends BrowserWindowAction {

	public void run() {
		if (bw.getTableSource().getSelectionManager().isSelectedMode()) {
			return;
		}

		// Nie wiadomo, co robić - raczej ignorować
		if (!bw.getTable().isCurrent()) {
			return;
		}

		// A full flush runs when invertSelection returns true or the tab definition asks for it;
		// otherwise only the grid's selection display is redrawn.
		boolean alwaysFlush = bw.getBrowserTabDefBlock().doFlushSelection();
		if (bw.getTableSource().getSelectionManager().invertSelection(
				bw.getTable().get().getLong("ID")) || alwaysFlush) {
			bw.flushAll();
		} else {
			bw.getGrid().selectionChanged();
		}
		bw.getGrid().getGridLayout().goDown();
	}
	
	public boolean shouldRefresh(){
		return false;
	}
}
