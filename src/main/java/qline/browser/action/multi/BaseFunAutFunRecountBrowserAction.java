/*
 * Recomputes BaseFun fields and then AutFun fields of the selected browser rows and stores the
 * result in the base table, within the transaction from BasicMultiBrowserAction. Each selected row
 * found in the base table is copied, every table field name is passed to
 * BaseFunManager.recountBase, and the copy is evaluated by AutFunManager and written with modify.
 * A cancel in the progress window makes runProcess return false, so the transaction is refused.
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
import qline.recordedit.AutFunManager;
import qline.recordedit.BaseFunManager;
import qline.recordedit.RecordEditTabDefBlock;

public class BaseFunAutFunRecountBrowserAction extends BasicMultiBrowserAction {

    @Override
    public boolean runProcess() {
        vpi = new ValidatedProgressInfo(
                Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                Application.app.translate("QLINE", "Przeliczanie basefunów i autfunów"), null,
                Application.app.translate("QLINE", "Rekordy sprawdzone:"),
                Application.app.translate("QLINE", "Rekordy przeliczone:"), true);
        vpi.run();
        source.openTable();
        DualTable mainTable = source.getTable();
        Table modifyTable = trans.openTable(source.getTabDefinitionBlock().getBaseTableName(), "ID");
        RecordEditTabDefBlock retdb = bw.getBrowserTabDefBlock().getRecordEditBlock(Application.app.getConfigHolder());
        retdb.setTransaction(trans);
        // The field list is read once, and the same names are recounted for each row.
        ReadOnlyArray fields = retdb.getTabDefinitionBlock().getAllTableFields();
        // One AutFunManager serves all rows, while a BaseFunManager is created per row, bound to
        // that row's copy.
        AutFunManager afm = new AutFunManager(retdb);

        while (mainTable.isCurrent() && !vpi.isCanceled()) {
            ReadOnlyRecord r = mainTable.getView();

            boolean selected = r.get("SELECTED") != null;
            if (selected && modifyTable.search(r)) {
                // The current record is copied into a mutable Record before the cursor moves, and
                // recountBase then works on this copy.
                Record newRec = new Record(mainTable.get());
                mainTable.next();
                BaseFunManager bfm = new BaseFunManager(trans, newRec, retdb);
                for (int i = 0; i < fields.getSize(); i++) {

                    bfm.recountBase(fields.getString(i));
                }
                // AutFun evaluation runs after all BaseFun recounts of the row, and its returned
                // record replaces the copy that is written.
                newRec = afm.evalRecord(newRec);

            modifyTable.modify(newRec);
            vpi.incValidated();
            }else {

            mainTable.next();
            }

            vpi.inc();

        }
        source.disposeTable();
        modifyTable.dispose();
        vpi.stop();
        return !vpi.isCanceled();
    }

    @Override
    protected boolean askQuestion() {
        // The prompt's parent comes from the browser itself, not its modal parent, and only YES
        // starts the recount.
        int result = Application.app.messageBox(
                Window.getModalParentFromWindow(bw),
                Application.app.translate("QLINE", "Przeliczanie pól wyliczeniowych z podlist (BASEFUN)"),
                Application.app.translate("QLINE", "Czy na pewno chcesz przeliczyć zaznaczone rekordy?"),
                MessageWindow.STYLE_YES_NO, MessageWindow.NO);
        if (result == MessageWindow.YES) {
            return true;
        }
        return false;
    }

}
