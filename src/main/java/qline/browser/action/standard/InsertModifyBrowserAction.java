/*
 * Inserts new rows prefilled from the browser's current row. Each pass copies the current row into
 * a fresh record, runs the before-insert trigger, edits the copy and adds it to the table, then
 * refreshes and runs the after-transaction triggers with operation code 1. Demo mode and a missing
 * current row end the action before anything is edited.
 */
package qline.browser.action.standard;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.Record;
import qline.browser.triggers.AfterInsertTrigger;
import qline.browser.triggers.AfterInsertTriggerResult;
import qline.browser.triggers.BeforeInsertTrigger;
import qline.browser.triggers.BeforeInsertTriggerResult;
import qline.database.BaseAbortException;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;

public class InsertModifyBrowserAction extends DataManipulationBrowserAction {

    public void run() {
        boolean finish;
        boolean repeat = true;

        while(repeat) {
            repeat = false;

            if(Application.app.getCrypt().isDemo(tableSource.getTable())) {
                MessageWindow mw = new MessageWindow(
                        Application.app.translate("QLINE", "Uwaga"),
                        Application.app.translate(
                        		"QLINE",
                        		"Program działa w wersji %s z ograniczoną liczbą danych",
                        		Application.app.getCrypt().getVersion().toString()
                        ),
                        MessageWindow.STYLE_OK);
                mw.runCenter(bw);
                return;
            }

            if(! bw.getTable().isCurrent()) {
                noCurrentInfo();
                return;
            }

            FinalRecord oldRecord = bw.getTable().get();
            Record record = bw.getTable().newRecord();
            // Skopiuj pola bieżącego rekordu, zachowując ID nowego rekordu
            Object idobj = record.get("ID");
            // ID is saved before the copy and restored after it, so copying row 7 into a new
            // record numbered 12 leaves ID 12 with row 7's other fields.
            oldRecord.copyTo(record);
            record.put("ID", idobj);

            finish = true;

            // Uruchom triggera
            RecordEditTabDefBlock recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());
            recdef.setParentRelationData(bw.getParentRelationData());
            BeforeInsertTriggerResult tres = BeforeInsertTrigger.trigger.runBeforeInsertRecord(tableSource.getTransaction(), recdef, record, childrenModalParent);
        	// When the trigger refuses, finish stays true, the edit loop is skipped, and record
        	// still holds the copied values when the refresh and trigger calls below run.
        	if(tres == null || tres.doinsert)
        		// INSERT dozwolony
        		finish = false;
        	
        	// Each pass reopens the editor with the values last returned; a null result means the
        	// edit was cancelled or incomplete and ends the loop.
        	while(! finish) {
                Pair result;

                // Wywołaj metodę wprowadzania danych
                result = runRecordEdit(record, false, RecordEditWindow.EDIT_STATUS_INSERT,
                		bw.getParentRelationData(), bw);

                // Sprawdź wynik
                record = (Record) result.getLeft();
                // Exit status RecordEditWindow.EXIT_STATUS_NEXT asks for another insert after this one, again copied from the
                // then-current row.
                repeat = result.getRightInt() == RecordEditWindow.EXIT_STATUS_NEXT;
                finish = true;

                // Czy iść dalej?
                 if(record != null) {
                    try {
                    	// If the after-insert trigger refuses, record becomes null, so the refresh
                    	// below is skipped and runAfterAccTrans returns at once because both of
                    	// its records are null.
                    	bw.getTable().add(record);
                       	AfterInsertTriggerResult ares = AfterInsertTrigger.trigger.runAfterInsertRecord(tableSource.getTransaction(), btdf, record, childrenModalParent);
                       	// Czy przyjąć wynik
                       	if(ares != null &&  !ares.acceptTrans)
            				// przyjmij, jakbyś nic nie wstawił
            				record = null;
                   } catch (BaseAbortException e) {
                        e.printStackTrace();
                        sepAbort();
                        // After a refused add, the browser is refreshed without the new row and
                        // finish is reset, so the editor reopens with the values already entered.
                        bw.doRefresh(false);
                        finish = false;
                    }
                }
            }

            bw.doRefresh(record != null);   // Refresh tylko wtedy, gdy tabela modyfikowana w bazie
            runAfterAccTrans(null, record, 1);
        }
    }

    public boolean shouldRefresh() {
        return false;   // Modyfikacja bezpośrednio w tabeli, nie potrzeba specjalnego refresha
    }
}
