/*
 * Handles an export button. It opens an insert dialog built from the XLS_EXPORT table definition
 * and reads the path and file name entered there. If the dialog returns a result, it stores the
 * resulting .xls file name and an export flag in the parent relation's additional info, then runs
 * the editor's accept action. run uses the field manager that init caches, so init has to run
 * first.
 */
package qline.thtml;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.Record;
import qline.io.File;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.BasicButtonFieldAction;

//**********
//@class THTMLXlsExportButtonFieldAction
//**********

public class THTMLXlsExportButtonFieldAction extends BasicButtonFieldAction {


  //******************************
  //@(#) fields
  //******************************

  private FieldControlManager fldmgr;
  private RecordEditRecordManager recMgr;

  //******************************
  //@(#)
  //******************************

  protected void init() {
    fldmgr = recEdit.getFieldControlManager();
    recMgr = fldmgr.getRecordEditRecordManager();
  }

  //******************************
  //@(#)
  //******************************

  public void run() {

    // The dialog's fields come from the XLS_EXPORT table definition.
    RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(
        Application.app.getTabDefinitionBlock("XLS_EXPORT")
    );

    // 2 - rodzaj przyciskow okna
    RecordEditWindow recEd = new RecordEditWindow(
      recDef, false, RecordEditWindow.EDIT_STATUS_INSERT
    );

    // The dialog works in the same transaction as the form that owns the button.
    recEd.setTransaction(
      fldmgr.getRecordEditTabDefBlock().getTransaction()
    );

    // The dialog starts from an empty record of that definition, with lookups filled in before it
    // is shown.
    Record record = new Record(recDef.getTabDefinitionBlock().clearRec());
    recDef.runLookups(record, Application.app);

    recEd.setRecord(record);
    recEd.runCenter(mp, recEdit);

    // A null result after runCenter means nothing was confirmed, and no export is set up.
    if (recEd.getResult() != null) {
      // The name is made absolute through qline.io.File, which hands it out with '/': with no
      // E_PATH against the working directory, else E_PATH "out" and E_FILE "rep" give out/rep.xls.
      String path = recEd.getResult().getString("E_PATH", "");
      String file = new File((path.equals("") ? "" : path + "\\") +
             recEd.getResult().getString("E_FILE") + ".xls").getAbsolutePath();
      // Both entries are stored before the accept action runs, so code reached from accept can
      // read them from the parent relation data.
      fldmgr.getRecordEditTabDefBlock().getParentRelationData().getAdditionalInfo().
          put("XLS_FILE", file);
      fldmgr.getRecordEditTabDefBlock().getParentRelationData().getAdditionalInfo().
          put("XLS_EXPORT", AutFunBool.TRUE);
      recEdit.getAcceptAction().run();
    }
  }

}
