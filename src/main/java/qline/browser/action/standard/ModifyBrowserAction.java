package qline.browser.action.standard;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.Record;
import qline.browser.triggers.AfterModifyTrigger;
import qline.browser.triggers.AfterModifyTriggerResult;
import qline.browser.triggers.BeforeModifyTrigger;
import qline.browser.triggers.BeforeModifyTriggerResult;
import qline.database.BaseAbortException;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.relations.ParentRelationData;
import qline.scm.ModalParent;
import qline.recordedit.RecordEditWindow;

public class ModifyBrowserAction extends DataManipulationBrowserAction {

	public void run() {
        RecordEditTabDefBlock recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());
        run(recdef, bw.getParentRelationData());
    }

    /**
     * Locks the current row, checks change conditions with status RecordEditWindow.EDIT_STATUS_MODIFY, runs the before-modify
     * trigger, then edits until the row is saved or editing is cancelled. Exit status RecordEditWindow.EXIT_STATUS_NEXT moves to
     * the next row and repeats.
     */
    protected void run(RecordEditTabDefBlock recdef, ParentRelationData parentRelData) {
        Pair result;
        Record record;
        boolean repeat = true;
        boolean finish;
        BeforeModifyTriggerResult tres;
        AfterModifyTriggerResult ares;

        while(repeat) {
            repeat = false;

            // Załóż blokadę rekordu
            record = lockRecord();
            // lockRecord has already shown its message when it returns null.
            if(record == null)
                // Brak bieżącego rekordu lub nie udało się założyć blokady
                return;

            finish = true;

            // Uruchom triggery
            recdef.setParentRelationData(parentRelData);
            
            // Sprawdź warunki blokady zmian
            if(!checkChangeCond(recdef, record, RecordEditWindow.EDIT_STATUS_MODIFY)) {
                bw.doRefresh(record != null);
                return;
            }
            
            tres = BeforeModifyTrigger.trigger.runBeforeModifyRecord(tableSource.getTransaction(), recdef, record, childrenModalParent);
        	if(tres == null || tres.domodify)
        		// MODIFY dozwolony
        		finish = false;

        	// Sklonuj rekord
        	FinalRecord recbef = record.makeFinal();
        	
            while(! finish) {
                // Wywołaj metodę wprowadzania danych
                result = runRecordEdit(
                        record,
                        false,
                        RecordEditWindow.EDIT_STATUS_MODIFY,
                        recdef, bw.getChildrenModalParent().getFrame(),
                        bw, parentRelData
                );

                // Sprawdź wynik
                record = (Record) result.getLeft();
                // Exit status RecordEditWindow.EXIT_STATUS_NEXT means "save and go to the next row".
                repeat = result.getRightInt() == RecordEditWindow.EXIT_STATUS_NEXT;
                finish = true;

                // Czy iść dalej?
                if(record != null) {
                    try {
                        bw.getTable().modify(record);
                        ares = AfterModifyTrigger.trigger.runAfterModifyRecord(tableSource.getTransaction(), btdf, recbef, record, childrenModalParent);
                        // Czy przyjąć wynik
                        if(ares != null &&  !ares.acceptTrans)
                        	// przyjmij, jakbyś nic nie zmodyfikował
                            record = null;
                    } catch (BaseAbortException e) {
                        sepAbort();
                        bw.doRefresh(false);
                        // Reopens the editor with the values just entered; the lock is not taken
                        // again.
                        finish = false;
                    }
                }
            }

            // Odśwież okno browsera tylko, gdy zrobimy modyfikację
            bw.doRefresh(record != null && (tres == null || tres.domodify));
            // Uruchom triggery (jeśli było modify, lub nie było w ogóle)
            if (tres == null || tres.domodify)
            	runAfterAccTrans(recbef, record, 2);

            // At the last row, next leaves no current row; prev returns to it and the loop ends.
            if(repeat) {
                // Przejdź do następnego rekordu
                bw.getTable().next();

                if(bw.getTable().isCurrent()) {
                	// zakładamy, że doRefresh nastąpi i zmieni rekord
                    repeat = true;
                    // The next pass calls lockRecord again, now on the new current row.
                    continue;
                } else {
                    // powrót na ostatni rekord
                    bw.getTable().prev();
                    repeat = false;
                }
            }

        }
    }

    public boolean shouldRefresh() {
        return false;   // Modyfikacja bezpośrednio w tabeli, nie potrzeba specjalnego refresha
    }

    /**
     * Public overload taking the parent relation data before the modal parent. It forwards to the
     * superclass in that method's argument order.
     */
    public Pair runRecordEdit(Record tableRec,
                              boolean readonly,
                              int status,
                              RecordEditTabDefBlock recdef,
                              ParentRelationData parRel,
                              ModalParent mp,
                              Window parentWindow) {
        return super.runRecordEdit(
                tableRec,
                readonly,
                status,
                recdef,
                mp,
                parentWindow,
                parRel
        );
    }
    
}
