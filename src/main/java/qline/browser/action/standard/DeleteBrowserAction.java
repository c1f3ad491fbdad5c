/*
 * Deletes the browser's current row after locking it, checking the change and delete conditions,
 * asking for confirmation and running the before-delete trigger. On success it removes the row's
 * histories, the row itself and its blobs, then repositions and refreshes the browser and runs the
 * after-transaction triggers with operation code 4.
 */
package qline.browser.action.standard;

import qline.application.Application;
import qline.application.BlobManager;
import qline.basics.Record;
import qline.basics.ReadOnlyRecord;
import qline.browser.triggers.BeforeDeleteTrigger;
import qline.browser.triggers.BeforeDeleteTriggerResult;
import qline.database.BaseAbortException;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditTabDefBlock;

public class DeleteBrowserAction extends DataManipulationBrowserAction {

    public void run() {
        // The locked copy that lockRecord returns is not kept; the checks below read the row again
        // from the table cursor.
        if(lockRecord() == null)
            // Brak bieżącego rekordu lub nie udało się założyć blokady
            return;
        ReadOnlyRecord r = bw.getTable().get();

        RecordEditTabDefBlock recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());

        // Sprawdź warunki lokalne
        if(!checkChangeCond(recdef, r, 10)) {
            // A row failing either condition is not deleted: checkCond has already shown its
            // message, and the browser is only refreshed.
            bw.doRefresh(r != null);
            return;
        }
        if(!checkDeleteCond(recdef, r, 10)) {
            bw.doRefresh(r != null);
            return;
        }

        MessageWindow mbw = new MessageWindow(
                "QLINE",
                Application.app.translate("QLINE", "Czy na pewno usunąć tę pozycję?"),
                MessageWindow.STYLE_YES_NO,
                MessageWindow.NO
        );
    	
    	mbw.runCenter(childrenModalParent);
        // Any answer other than MessageWindow.YES cancels without changes.
        if(mbw.getResult() != MessageWindow.YES)
            return;

        // Delete
        try {
        	
        	// najpierw uruchom trigger, a potem skasuj wszystko
            recdef.setParentRelationData(bw.getParentRelationData());
        	BeforeDeleteTriggerResult tres = BeforeDeleteTrigger.trigger.runBeforeDeleteRecord(tableSource.getTransaction(), recdef, r, childrenModalParent, bw);
        	// A null trigger result counts as permission; a result refusing the delete returns
        	// with no refresh and no after-trigger.
        	if(tres == null || tres.dodelete) {
                // Histories are removed first, in their own sub-transaction, before the row
                // itself.
                deleteHists(recdef, r);
                bw.getTable().delete();
                // its blobs go with it: the manager sees them changed to none
                BlobManager bm = Application.app.getBlobManager();
                // The two copies of r fill the blob-record and original-record places of
                // blobRecordToRecord, with an empty record as the edited result.
                if (bm != null) bm.blobRecordToRecord(new Record(), new Record(r), new Record(r), recdef.getTabDefinitionBlock());
        	} else {
        		return;
        	}
        } catch (BaseAbortException e) {
        	// Rekord wydaje się być zmodyfikowany na innym stanowisku!
            bw.doRefresh(false);
        	sepAbort(Application.app.translate("QLINE", "Rekord jest aktualnie modyfikowany na innym stanowisku."));
        	return;
        }
        // Positions the cursor by the deleted row's values before refreshing; runAfterAccTrans
        // below still fires because rbef is non-null, since only operation 2 with a null
        // after-record is skipped.
        bw.getTable().search(r);
        bw.doRefresh(tableSource.hasOwnTransaction());
        // Uruchom triggery
        runAfterAccTrans(r, null, 4);
    }

    public boolean shouldRefresh() {
        return true;
    }

    protected void deleteHists(RecordEditTabDefBlock recdef, ReadOnlyRecord r) {
        // recdef is switched to the sub-transaction so the history deletes run inside it; it is
        // accepted only when delAllHists returns normally and is disposed in every case.
        Transaction childTrans = tableSource.getTransaction().openTransaction();
        try {
            recdef.setTransaction(childTrans);
            recdef.delAllHists(r);
            childTrans.acceptTransaction();
        } finally {
            childTrans.dispose();
        }
    }
}
