/*
 * Recomputes the AutFun fields of the rows selected in the browser and writes them back inside the
 * transaction opened by BasicMultiBrowserAction. runProcess walks a raw copy of the browser table,
 * evaluates each selected row with AutFunManager and modifies the matching base-table row,
 * updating a cancellable progress window. Its return value decides whether the transaction is
 * accepted.
 */
package qline.browser.action.multi;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.ReadOnlyRecord;
import qline.database.DualTable;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunManager;
import qline.recordedit.RecordEditTabDefBlock;

public class AutFunRecountBrowserAction extends BasicMultiBrowserAction {

    @Override
    public boolean runProcess() {
        vpi = new ValidatedProgressInfo(
                Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                Application.app.translate("QLINE", "Przeliczanie autfunów"), null,
                Application.app.translate("QLINE", "Rekordy sprawdzone:"),
                Application.app.translate("QLINE", "Rekordy przeliczone:"), true);
        vpi.run();
        source.openTable();
        DualTable mainTable = source.getTable();
        // A second table on the base table, opened by ID in the same transaction, receives the
        // changes, while mainTable is only read.
        Table modifyTable = trans.openTable(source.getTabDefinitionBlock().getBaseTableName(), "ID");
        RecordEditTabDefBlock retdb = bw.getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder());
        retdb.setTransaction(trans);
        retdb.getTabDefinitionBlock().getAllTableFields();
        AutFunManager eval = new AutFunManager(retdb);
        // The loop ends at the end of the table or on cancel; on cancel runProcess returns false,
        // so every change made so far is refused.
        while (mainTable.isCurrent() && !vpi.isCanceled()) {
            ReadOnlyRecord r = mainTable.getView();
            // A row counts as selected when its SELECTED field is non-null, and it is recounted
            // only if modifyTable also finds it.
            boolean selected = r.get("SELECTED") != null;
            if (selected && modifyTable.search(r)) {
                ReadOnlyRecord newRec = eval.evalRecord(mainTable.get());
                // Each branch advances mainTable once per pass, so the loop reads each row exactly
                // once.
                mainTable.next();
                modifyTable.modify(newRec);
                vpi.incValidated();
            } else {
                mainTable.next();
            }
            // inc counts every checked row and incValidated only recounted ones; for example, 5
            // rows with 2 selected end at 5 and 2.
            vpi.inc();
        }
        source.disposeTable();
        modifyTable.dispose();
        vpi.stop();
        return !vpi.isCanceled();
    }

    @Override
    protected boolean askQuestion() {
        int result = Application.app.messageBox(
                Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                Application.app.translate("QLINE", "Przeliczanie pól wyliczeniowych (AUTFUN)"),
                Application.app.translate("QLINE", "Czy na pewno chcesz przeliczyć zaznaczone rekordy?"),
                MessageWindow.STYLE_YES_NO, MessageWindow.NO);
        // Only answer MessageWindow.YES starts the recount.
        if (result == MessageWindow.YES) {
            return true;
        }
        return false;
    }
}
