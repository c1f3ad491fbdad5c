/*
 * Deletes the current row of an editable browser after a lock, change and delete checks, a yes/no
 * prompt and a before-delete trigger, then repositions, refreshes and runs after-delete
 * processing. run drives the whole sequence, and each failed step returns early, refreshing the
 * view where the row may have changed.
 */
package qline.browser.action.editable;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.browser.EditableBrowserWindow;
import qline.browser.action.standard.DeleteBrowserAction;
import qline.browser.triggers.BeforeDeleteTrigger;
import qline.browser.triggers.BeforeDeleteTriggerResult;
import qline.database.BaseAbortException;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditTabDefBlock;

public class DeleteEditableBrowserAction extends DeleteBrowserAction {

    @Override
    public void run() {
        // A null lock result stops the action before any check, prompt or refresh.
        if (lockRecord() == null) {
            return;
        }

        ReadOnlyRecord r = bw.getTable().get();
        RecordEditTabDefBlock recdef = btdf.getRecordEditBlock(Application.app.getConfigHolder());

        // Both checks receive the same mode value 10; when one fails, the view refreshes, passing
        // true only when a current record was read.
        if (!checkChangeCond(recdef, r, 10)) {
            bw.doRefresh(r != null);
            return;
        }
        if (!checkDeleteCond(recdef, r, 10)) {
            bw.doRefresh(r != null);
            return;
        }

        MessageWindow mbw = new MessageWindow(
                "QLINE"
                , Application.app.translate("QLINE", "Czy na pewno usunąć tę pozycję?"),
                MessageWindow.STYLE_YES_NO, MessageWindow.NO);
        mbw.runCenter(childrenModalParent);

        // Any answer other than MessageWindow.YES leaves the record in place.
        if (mbw.getResult() != MessageWindow.YES) {
            return;
        }

        ((EditableBrowserWindow) bw).escapeCurrentRow();
        bw.flushAll();

        try {
            recdef.setParentRelationData(bw.getParentRelationData());

            BeforeDeleteTriggerResult tres = BeforeDeleteTrigger.trigger.runBeforeDeleteRecord(
                    tableSource.getTransaction(), recdef, r, childrenModalParent, bw);
            // A null trigger result counts as consent, the same as dodelete set to true;
            // deleteHists runs before the table row itself is deleted.
            if (tres == null || tres.dodelete) {
                deleteHists(recdef, r);
                bw.getTable().delete();
            } else {
                // Refused by the trigger: the row stays, so no after-delete triggers run.
                bw.doRefresh(tableSource.hasOwnTransaction());
                return;
            }
        } catch (BaseAbortException e) {
            // On BaseAbortException the view refreshes with false and sepAbort shows the
            // translated message; no after-delete step runs.
            bw.doRefresh(false);
            sepAbort(Application.app.translate("QLINE", "Rekord jest aktualnie modyfikowany na innym stanowisku."));
            return;
        }
        // After the delete, the table searches for the old record r to reposition, and
        // runAfterAccTrans then receives r, null and mode 4.
        bw.getTable().search(r);
        bw.doRefresh(tableSource.hasOwnTransaction());
        runAfterAccTrans(r, null, 4);
    }

    /**
     * run refreshes the browser itself on each path that changes data, so this returns false.
     */
    @Override
    public boolean shouldRefresh() {
        return false;
    }
}
