/*
 * Opens an insert-mode editor for the PRINT_PARAMS table, prefilled from the form's current
 * record, and writes the edited values back only when the editor returns a result. init caches the
 * field and record managers that run relies on, so it must run first.
 */
package qline.thtml;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.BasicButtonFieldAction;

public class THTMLEditPrintParamsButtonAction extends BasicButtonFieldAction {
	private FieldControlManager fldmgr;
	private RecordEditRecordManager recMgr;
	
	protected void init() {
		fldmgr=recEdit.getFieldControlManager();
		recMgr=fldmgr.getRecordEditRecordManager();
	}
	
	public void run() {
		// Works on a copy, so the form's record changes only when the editor returns a result.
		Record currRec=new Record(recMgr.getCurrentRecord());
		RecordEditTabDefBlock recDef=new RecordEditTabDefBlock(Application.app.getTabDefinitionBlock("PRINT_PARAMS"));
		RecordEditWindow recEd=new RecordEditWindow(recDef,false,RecordEditWindow.EDIT_STATUS_INSERT);
		recEd.setTransaction(fldmgr.getRecordEditTabDefBlock().getTransaction());
		// A cleared PRINT_PARAMS record is overlaid with the current record, and lookups run
		// before it is displayed.
		Record record=new Record(recDef.getTabDefinitionBlock().clearRec());
		currRec.copyTo(record);
		recDef.runLookups(record,Application.app);
		recEd.setRecord(record);
		recEd.runCenter(mp,recEdit);
		ReadOnlyRecord result=recEd.getResult();
		if (result!=null) {
			result.copyTo(currRec);
			recMgr.setRecord(currRec);
		}
	}
}
