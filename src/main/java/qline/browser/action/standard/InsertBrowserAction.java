package qline.browser.action.standard;

import qline.application.Application;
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

public class InsertBrowserAction extends DataManipulationBrowserAction {

    /**
     * The outer loop starts a new insert while the edit window exits with status RecordEditWindow.EXIT_STATUS_NEXT. The inner loop
     * reopens the editor, keeping the entered values, after a refused add.
     */
    public void run() {
        boolean finish;
        boolean repeat = true;

        while(repeat) {
            repeat = false;

            // When isDemo reports true for the table, the insert ends at once with a message.
            if(Application.app.getCrypt().isDemo(tableSource.getTable())) {
                MessageWindow mw = new MessageWindow(
                        Application.app.translate("QLINE", "Uwaga"),
                        Application.app.translate("QLINE", "Program działa w wersji %s z ograniczoną liczbą danych",
                                Application.app.getCrypt().getVersion()),
                        MessageWindow.STYLE_OK);
                mw.runCenter(bw);
                return;
            }

            bw.flushAll();  // Wymuś zaakceptowanie poprzednich zmian wstępnych we wszystkich polach okna
            Record record = bw.getTable().newRecord();

            finish = true;

            // Uruchom triggera
            RecordEditTabDefBlock recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());
            recdef.setParentRelationData(bw.getParentRelationData());
            BeforeInsertTriggerResult tres = BeforeInsertTrigger.trigger.runBeforeInsertRecord(tableSource.getTransaction(), recdef, record, childrenModalParent);
        	// Without permission from the trigger, finish stays true and the edit window is
        	// skipped.
        	if(tres == null || tres.doinsert)
        		// INSERT dozwolony
        		finish = false;
        	else
        		record = null;
        	
        	while(! finish) {
                Pair result;

                // Wywołaj metodę wprowadzania danych
                result = runRecordEdit(record, false, RecordEditWindow.EDIT_STATUS_INSERT,
                		bw.getParentRelationData(), bw);

                // Sprawdź wynik
                record = (Record) result.getLeft();
                // Exit status RecordEditWindow.EXIT_STATUS_NEXT asks for another insert after this one.
                repeat = result.getRightInt() == RecordEditWindow.EXIT_STATUS_NEXT;
                finish = true;

                // Czy iść dalej?
                 if(record != null) {
                    try {
                    	bw.getTable().add(record);
                       	AfterInsertTriggerResult ares = AfterInsertTrigger.trigger.runAfterInsertRecord(tableSource.getTransaction(), btdf, record, childrenModalParent);
                       	// Czy przyjąć wynik
                       	if(ares != null &&  !ares.acceptTrans)
            				// przyjmij, jakbyś nic nie wstawił
            				record = null;
                    } catch (BaseAbortException e) {
                        sepAbort();
                        bw.doRefresh(false);
                        // Reopens the editor with the record just entered.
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
