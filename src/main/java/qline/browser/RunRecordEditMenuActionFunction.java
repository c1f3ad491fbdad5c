/*
 * Runs as a menu action that opens a record editor on the row currently selected in a browser
 * window. setParams must be called before run. It reads the RECEDIT tab id and the STATUS
 * argument, then turns STATUS into one of the editor's view, modify or insert modes. run checks
 * that a current row exists, wraps that row in a Record and hands it, with the stored tab block
 * and mode, to a RecordEditBrowserAction tied to the browser window.
 */
package qline.browser;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.browser.action.standard.RecordEditBrowserAction;
import qline.config.TabDefinitionBlock;
import qline.menu.MenuActionFunction;
import qline.menu.MenuWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.ModalParent;
import qline.recordedit.RecordEditWindow;

public class RunRecordEditMenuActionFunction implements MenuActionFunction {

    private ModalParent fModalParent;
    private BrowserWindow fBrowserWindow;
    private RecordEditTabDefBlock fRecordEditTabDefBlock;
    private int fStatus;

    public void setParams(ModalParent mp, Window parentWindow, MenuWindow mw, FinalRecord args) {
        fModalParent = mp;
        // The parent window is cast without a check, so this action only works from a
        // BrowserWindow.
        fBrowserWindow = (BrowserWindow) parentWindow;
        String tabid = args.getString("RECEDIT");
        if (tabid == null) {
            throw new Error("Param \"RECEDIT\" cannot be null");
        }
        TabDefinitionBlock tdb = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(tabid);
        // An unknown tab id is reported through Basic.error before the edit block is built from
        // tdb.
        if (tdb == null) {
            Basic.error(new StringBuilder("TAB not found:").append(tabid).toString());
        }
        fRecordEditTabDefBlock = new RecordEditTabDefBlock(tdb);
        String status = args.getString("STATUS");
        if (status == null) {
            throw new Error("Param \"STATUS\" cannot be null");
        }
        // Matching is exact and case-sensitive; any other value, such as "view", ends in the Error
        // below.
        if (status.equals("VIEW")) {
            fStatus = RecordEditWindow.EDIT_STATUS_VIEW;
        } else if (status.equals("MODIFY")) {
            fStatus = RecordEditWindow.EDIT_STATUS_MODIFY;
        } else if (status.equals("INSERT")) {
            fStatus = RecordEditWindow.EDIT_STATUS_INSERT;
        } else {
            throw new Error("Param \"STATUS\" must be VIEW, MODIFY or INSERT");
        }
    }

    public void run() {
        // flushAll runs before the current-row check, ahead of reading anything from the table.
        fBrowserWindow.flushAll();
        // With no current row there is nothing to edit, so the user is told so and no editor
        // opens.
        if (!fBrowserWindow.getTableSource().getTable().isCurrent()) {
            fBrowserWindow.noCurrentInfo();
            return;
        }
        // The editor receives a Record built from the table's current row, not the table itself.
        Record rec = new Record(fBrowserWindow.getTableSource().getTable().get());
        RecordEditBrowserAction action = new RecordEditBrowserAction(rec, fRecordEditTabDefBlock, true, fStatus, fModalParent, null);
        // The action is linked to the browser window before it runs.
        action.setBrowserWindow(fBrowserWindow);
        action.run();
    }
}
