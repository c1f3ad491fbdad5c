/*
 * Opens a lookup browser for a field and applies the chosen record to the record editor. The field
 * is the one given at construction or, if none was given, the current field. Its mask decides
 * whether the browser runs. The browser gets a snapshot of all edited parameters plus the field's
 * live value. When the browser returns true, the field-change rules either refuse the change or
 * let the edited record be stored and the current field info be reset.
 */
package qline.recordedit.action;

import qline.application.Application;
import qline.basics.Param;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldInfo;
import qline.recordedit.RecordEditBrowserManager;
import qline.recordedit.RecordEditParamsManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.config.ConfigTableFieldMASK;

public class VocFieldAssociatedAction extends BasicFieldAssociatedAction
{
  /**
   * A null value means the action works on whichever field is current when it runs.
   */
  private String defaultFieldId;

  public VocFieldAssociatedAction()
  {
    this.defaultFieldId = null;
  }

  public VocFieldAssociatedAction(String defaultFieldId)
  {
    this.defaultFieldId = defaultFieldId;
  }

  public void run()
  {
    RecordEditRecordManager recmgr = fldMgr.getRecordEditRecordManager();
    RecordEditParamsManager parmgr = fldMgr.getRecordEditParamsManager();
    RecordEditBrowserManager bromgr = (RecordEditBrowserManager) fldMgr.getRecordEditBrowserManager();
    RecordEditTabDefBlock retdb = fldMgr.getRecordEditTabDefBlock();
    Window parentWindow = fldMgr.getParentWindow();

    String fieldId = defaultFieldId;
    if (fieldId == null) fieldId = recmgr.getCurrentFieldId();
    int mask = retdb.getMask(fieldId);


    // Masks MASK_FILE and MASK_BROWSER never open the browser.
    if ((mask != ConfigTableFieldMASK.MASK_FILE) && (mask != ConfigTableFieldMASK.MASK_BROWSER)) {


      Param p = parmgr.getOrCreateControlParam(fieldId);
      Record browserRec = new Record();

      parmgr.writeRecord(browserRec);

      // Overwrites the field's entry in the snapshot with its control parameter's live value.
      browserRec.put(fieldId, p.get());

      if (retdb.runBrowser(fieldId,
              browserRec,
              parentWindow.getFrame(),
              Application.app,
              bromgr.getUpdater(fieldId))) {
        // When runFieldChange returns false, the change is refused and setRecord is not called, so
        // the edited record is not stored.
        if (!retdb.runFieldChange(fieldId, browserRec, recmgr)) recmgr.refuseFieldChange();
        else {
          // browserRec holds whatever the browser and field-change rules wrote into it.
          recmgr.setRecord(browserRec);
          // reset the current field info to refresh it
          FieldInfo fi = recmgr.getCurrentFieldInfo();
          recmgr.setCurrentFieldInfo(null);
          recmgr.setCurrentFieldInfo(fi);
        }
      }
    }

    if (mask == ConfigTableFieldMASK.MASK_BROWSER) {
      FieldInfo fi = recmgr.getCurrentFieldInfo();
      BrowserWindow control = (BrowserWindow) fi.getControl();
    }
  }
}
