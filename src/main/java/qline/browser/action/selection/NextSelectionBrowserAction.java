/*
 * Moves the browser's live table to the next row after the current one that holds a SELECTED
 * value, showing a cancelable progress counter while it scans. If the end is reached without a
 * match, the cursor is put back on the starting row and a message box says so. On cancel, the
 * cursor stays where the scan stopped.
 */
package qline.browser.action.selection;

import qline.application.Application;
import qline.application.ProgressCounter;
import qline.basics.ReadOnlyRecord;
import qline.browser.action.BrowserWindowAction;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class NextSelectionBrowserAction extends BrowserWindowAction {
	public void run() {
		boolean isSelect = false;

		Table t = bw.getTableSource().getTable();

		if (!t.isCurrent()) {
			return;
		}

		// The starting row is kept so that search can return the cursor to it when no later row is
		// selected.
		ReadOnlyRecord saveRec = t.get();

		// Stepping past the current row first keeps it from matching itself.
		t.next();

		ProgressCounter pc = new ProgressCounter(Window
				.getModalParentFromWindow(bw.getChildrenModalParent()),
				Application.app.translate("QLINE",
						"Szukanie następnego zaznaczonego rekordu"), null,
				Application.app.translate("QLINE", "Rekordy sprawdzone:"), true);

		pc.run();

		// A match breaks out with the cursor left on the selected row.
		while (t.isCurrent() && !pc.isCanceled()) {
			ReadOnlyRecord r = t.get();
			if (r.get("SELECTED") != null) {
				isSelect = true;
				break;
			}

			t.next();
			pc.inc();
		}

		pc.stop();

		if (!isSelect && !pc.isCanceled()) {
			t.search(saveRec);

			ModalParent mp = Window.getModalParentFromWindow(bw
					.getChildrenModalParent());
			Application.app.messageBox(mp, Application.app.translate("QLINE",
					"Komunikat"), Application.app.translate("QLINE",
					"Nie ma następnego zaznaczonego rekordu"),
					MessageWindow.STYLE_OK);
		}
	}
}
