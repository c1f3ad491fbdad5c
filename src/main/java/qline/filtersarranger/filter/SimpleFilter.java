/*
 * Runs an interactive filter over a table source. It opens SimpleFilterWindow with one OR group
 * holding one empty line. On a nonzero result it scans every record of a raw copy of the table
 * inside a nested transaction. Each record matching the formula is selected when the result is 1
 * and deselected otherwise. A cancellable progress window tracks the scan. The transaction is
 * accepted on completion, with the elapsed time reported, and refused on cancel or exception.
 */
package qline.filtersarranger.filter;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.FinalRecord;
import qline.basics.Time;
import qline.browser.TableSource;
import qline.config.TabDefinitionBlock;
import qline.database.Selection;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class SimpleFilter {
    private TableSource source;

    public SimpleFilter(TableSource source) {
        this.source = source;
    }

    public void run(ModalParent mp,Window parentWindow) {
        SimpleFilterFormula sff = new SimpleFilterFormula();
        // The new group is fetched through the value newOrGroup returns, so the dialog opens with
        // one editable line.
        SimpleFilterOrGroup sfog = sff.getOrGroup(sff.newOrGroup());
        sfog.addSimpleFilterLine();
        TabDefinitionBlock tabDef = source.getTabDefinitionBlock();
        TabFieldsManager tfMan = new SingleTableFieldManager(tabDef);
        SimpleFilterWindow sfw = new SimpleFilterWindow(sff, tfMan, tabDef);

        sfw.runCenter(mp,parentWindow);
        
        // A result of 0 means the dialog closed without filtering.
        if (sfw.getResult() != 0) {
            // wynik 1 zaznacza pasujace rekordy, pozostale je odznaczaja
            boolean selected = (sfw.getResult() == 1);
            ValidatedProgressInfo vpi = new ValidatedProgressInfo(mp, Application.app
                    .translate("QLINE", "Filtrowanie"), null, Application.app.translate("QLINE",
                    "Rekordy sprawdzone:"), Application.app.translate("QLINE", "Rekordy zaznaczone:"), true);

            vpi.run();

            // The formula is read back after the dialog, since the window returns the edited
            // formula.
            sff = sfw.getSimpleFilterFormula();

            // All selection changes go into one nested transaction, so they are accepted or
            // refused together.
            Transaction transaction = source.getTransaction().openTransaction();
            long t1 = System.currentTimeMillis();
            
            TableSource src = source.createRawCopy(transaction);
            src.setBufSize(400);
            src.openTable();
            String tableName = source.getTabDefinitionBlock().getBaseTableName();

            // The selection is opened by the base table name, the same name passed to isFiltered.
            Selection sel = Application.app.getBaseTabDefBlock(tableName).getBaseNode().openSelection(transaction,
                    tableName);

            Table t = src.getTable();
            t.setFirst();
            try {
                // Cancelling the progress window ends the scan at the current record.
                while (t.isCurrent() && !vpi.isCanceled()) {
                    FinalRecord r = t.get();
                    if (sff.isFiltered(r,tfMan,tableName)) {
                        sel.setSelected(r.getLong("ID"), selected);
                        // The validated counter counts only matching records; inc below counts
                        // every record checked.
                        vpi.incValidated();
                    }
                    t.next();
                    vpi.inc();
                }
            } catch (RuntimeException e) {
                sel.dispose();
                src.disposeTable();
                vpi.stop();
                transaction.refuseTransaction();
                transaction.dispose();
                throw e;
            }

            sel.dispose();

            src.disposeTable();

            vpi.stop();

            // Changes are accepted only when the scan ran to the end. A cancelled run is refused,
            // and the user is told it was cancelled.
            if (!vpi.isCanceled()) {
                transaction.acceptTransaction();
                long t2 = System.currentTimeMillis();
                Time tDif = new Time(t2 - t1);
                Application.app.messageBox(mp, Application.app.translate("QLINE", "Filtrowanie"), Application.app
                        .translate("QLINE", "Czas:")
                        + " " + tDif.toString("hh:mm:ss.iii"), MessageWindow.STYLE_OK);
            } else {
                transaction.refuseTransaction();
                Application.app.messageBox(mp, Application.app.translate("QLINE", "Filtrowanie"), Application.app
                        .translate("QLINE", "Operacja anulowana"), MessageWindow.STYLE_OK);
            }
            transaction.dispose();
            
        }
    }
}
