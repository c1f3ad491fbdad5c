/*
 * Runs runCopy2HistForAllFields on each selected browser row, inside the transaction from
 * BasicMultiBrowserAction. Unlike the other recount actions, it opens no base-table cursor: each
 * selected row is copied and passed on, and a cancellable progress window counts checked and
 * processed rows. A cancel makes runProcess return false, so dispose refuses the transaction.
 */
package qline.browser.action.multi;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.DualTable;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;

public class Copy2HistRecountBrowserAction extends BasicMultiBrowserAction {

    @Override
    public boolean runProcess() {
        vpi = new ValidatedProgressInfo(
                Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                Application.app.translate("QLINE", "Powielanie danych do list (C2H)"), null,
                Application.app.translate("QLINE", "Rekordy sprawdzone:"),
                Application.app.translate("QLINE", "Rekordy przeliczone:"), true);
        vpi.run();
        source.openTable();
        DualTable mainTable = source.getTable();
        RecordEditTabDefBlock retdb = bw.getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder());
        retdb.setTransaction(trans);
        while (mainTable.isCurrent() && !vpi.isCanceled()) {
            ReadOnlyRecord r = mainTable.getView();
            boolean selected = r.get("SELECTED") != null;
            // A non-null SELECTED field marks a selected row; no base-table search is made, so
            // every selected row is handed over.
            if (selected) {
                // The current row is copied before the cursor advances.
                Record newRec = new Record(mainTable.get());
                mainTable.next();
                retdb.runCopy2HistForAllFields(newRec);
                vpi.incValidated();
            } else {
                mainTable.next();
            }
            vpi.inc();
        }
        // Only the raw source table is disposed here, since no second table was opened.
        source.disposeTable();
        vpi.stop();
        return !vpi.isCanceled();
    }

    @Override
    protected boolean askQuestion() {
        // This prompt passes no default button, while the other recount prompts pass NO as the
        // default.
        int result = Application.app.messageBox(
                Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                Application.app.translate("QLINE", "Powielanie danych do list (C2H)"),
                Application.app.translate("QLINE", "Czy na pewno chcesz przeliczyć zaznaczone rekordy?"),
                MessageWindow.STYLE_YES_NO);
        // Only answer MessageWindow.YES starts the copy.
        if (result == MessageWindow.YES) {
            return true;
        }
        return false;
    }

}
