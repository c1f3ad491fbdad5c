package qline.browser.action.standard;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.triggers.AfterBroAccTransTrigger;
import qline.config.Evaluator;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;

public abstract class DataManipulationBrowserAction extends DataAccessBrowserAction {

    /**
     * Sprawdza, czy rekord spełnia warunki zabraniające edycji i usuwania
     * danych.
     *
     */
    protected boolean checkChangeCond(RecordEditTabDefBlock recdef, ReadOnlyRecord rec, int status) {
        return checkCond(recdef, rec, status, "CHANGE_CONDITION");
    }

    protected boolean checkDeleteCond(RecordEditTabDefBlock recdef, ReadOnlyRecord rec, int status) {
        return checkCond(recdef, rec, status, "DELETE_CONDITION");
    }

    /**
     * Walks the header array named element in order. The first entry that fails shows its MSG (or
     * the default text) and returns false. A missing array means the operation is allowed.
     */
    protected boolean checkCond(RecordEditTabDefBlock recdef, ReadOnlyRecord rec, int status, String element) {
        ReadOnlyArray conds = recdef.getTabDefinitionBlock().getHeaderRec().getArray(element);
        if(conds == null)
            return true;
        for(int i=0; i<conds.getSize(); i++) {
            ReadOnlyRecord posrec = conds.getRecord(i);
            String msg = posrec.getString("MSG", Application.app.translate("QLINE", "Modyfikacja pozycji niedozwolona!"));
            // Sprawdzenie warunków lokalnych
            AutFunTree tree = (AutFunTree) posrec.get("COND");
            boolean isok = true;
            // An entry passes this check when COND is absent or evaluates to true.
            if(isok && tree != null) {
                Evaluator eval = new AutFunEvaluator(recdef, rec, status);
                isok = ((AutFunBool)tree.evalTree(eval)).booleanValue();
            }
            // Sprawdzenie warunków globalnych (empty <hist>)
            String histId = posrec.getString("EMPTY_HIST");
            // With EMPTY_HIST set, the entry fails when the foreign base opened for this record
            // has any row after setFirst.
            if(isok && histId != null) {
                Table t = recdef.openForeignBase(bw.getTableSource().getTransaction(), histId, rec.makeFinal());
                t.setFirst();
                isok = !t.isCurrent();
                t.dispose();
            }
            // Zabronione - uniemożliw!
            if(!isok) {
                Application.app.messageBox(Window.getModalParentFromWindow(bw.getChildrenModalParent()),
                        Application.app.translate("QLINE", "Operacja odwołana"),
                        msg,
                        MessageWindow.STYLE_OK);
                return false;
            }
        }
        return true;
    }

    /**
     * Wywołanie wyzwalaczy po zmodyfikowaniu bazy
     * @param rbef
     * @param raft
     * @param oper
     */
    protected void runAfterAccTrans(ReadOnlyRecord rbef, ReadOnlyRecord raft, int oper) {
        // Nothing to report when both records are null. For oper 2 (modify), a null after-record
        // means the change was not kept, so the triggers are skipped.
        if(rbef == null && raft == null)
            return;
        if(oper == 2 && raft == null)
            return;
        AfterBroAccTransTrigger.trigger.runAfterBroAccTrans(oper, bw, rbef, raft, Window.getModalParentFromWindow(bw.getChildrenModalParent()));
    }

    /**
     * Zakłada blokadę i pobiera aktualny rekord.<br>
     * Jeśli bieżący rekord jest zablokowany, to wywoła refresh, żeby odświeżył blokady i poda kurat, komunikat i zwróci null.<br>
     * Jeśli żaden record nie jest wybrany (empty SQL set), to poda komunikat i zwróci null.<br>
     * Zwraca Record z danymi, jeśli się powiodło.
     * @return
     */
    protected Record lockRecord() {
    		return lockRecord(true);
    }
    
    /**
     * first allows a single retry. After a lock failure the window is refreshed and the lock is
     * tried once more with first=false, so recursion is at most two deep.
     */
    protected Record lockRecord(boolean first) {
        if(! bw.getTable().isCurrent()) {
        	// Nie ma bieżącego rekordu
            noCurrentInfo();
            return null;
        }
        // The returned record is a copy, so callers may edit it without touching the table's
        // current row.
        Record record = new Record(bw.getTable().get());
        try {
            bw.getTable().modify(record);   // Wykona zabezpieczenie
            return record;
        } catch (BaseAbortException e) {
        	if (first) {
        		// Może blokady wygasły? Odśwież
        		bw.doRefresh(false);
        		// i idź dalej, nawet jeśli była blokada ma ją wygenerować nowa, jeśli się uda.
        		return lockRecord(false);
        	}
            sepAbort(Application.app.translate("QLINE", "Rekord jest aktualnie modyfikowany na innym stanowisku."));
            return null;
        }
    }
}
