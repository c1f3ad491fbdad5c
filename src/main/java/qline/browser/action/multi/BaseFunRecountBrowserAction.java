/*
 * Recomputes the BaseFun fields of the rows selected in the browser and stores them in the base
 * table, inside the transaction from BasicMultiBrowserAction. runProcess reads a raw copy of the
 * browser table; for each selected row the base table also holds, it passes every table field name
 * to a BaseFunManager bound to a copy of the row, then writes the copy. A cancellable progress
 * window counts checked and recounted rows, and a cancel refuses the whole transaction.
 */
package qline.browser.action.multi;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.DualTable;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.BaseFunManager;
import qline.recordedit.RecordEditTabDefBlock;

public class BaseFunRecountBrowserAction extends BasicMultiBrowserAction {

    @Override
    public boolean runProcess() {
        vpi = new ValidatedProgressInfo(
                Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                Application.app.translate("QLINE", "Przeliczanie basefunów"), null,
                Application.app.translate("QLINE", "Rekordy sprawdzone:"),
                Application.app.translate("QLINE", "Rekordy przeliczone:"), true);
        vpi.run();
        source.openTable();
        DualTable mainTable = source.getTable();
        // Writes go through this separate base-table cursor in trans; mainTable is only read and
        // advanced.
        Table modifyTable = trans.openTable(source.getTabDefinitionBlock().getBaseTableName(), "ID");
        RecordEditTabDefBlock retdb = bw.getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder());
        // retdb is bound to trans before any BaseFunManager uses it.
        retdb.setTransaction(trans);
        ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();

        while (mainTable.isCurrent() && !vpi.isCanceled()) {
            ReadOnlyRecord r = mainTable.getView();
            boolean selected = r.get("SELECTED") != null;
            // A non-null SELECTED marks a selected row; a row that modifyTable.search does not
            // find is skipped and counted only as checked.
            if (selected && modifyTable.search(r)) {
                Record newRec = new Record(mainTable.get());
                mainTable.next();
                BaseFunManager bfm = new BaseFunManager(trans, newRec, retdb);
                // Each table field name goes to recountBase in turn, so a table with 12 fields
                // means 12 calls per selected row.
                for (int i = 0; i < fields.getSize(); i++) {
                    bfm.recountBase(fields.getString(i));
                }
            modifyTable.modify(newRec);
            vpi.incValidated();
            }else {
            mainTable.next();
            }
            // inc runs once per pass, so the checked count equals the rows read until the end of
            // the table or a cancel.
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
                Window.getModalParentFromWindow(bw),
                Application.app.translate("QLINE", "Przeliczanie pól wyliczeniowych z podlist (BASEFUN)"),
                Application.app.translate("QLINE", "Czy na pewno chcesz przeliczyć zaznaczone rekordy?"),
                MessageWindow.STYLE_YES_NO, MessageWindow.NO);
        // Only answer MessageWindow.YES starts the recount.
        if (result == MessageWindow.YES) {
            return true;
        }
        return false;
    }

}
