package qline.print;

import qline.basics.ReadOnlyRecord;
import qline.qtenberg.QtStarter;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.action.BasicButtonFieldAction;

/**
 * Action to put on a button on the record editor for easy access to a text
 * editor with the current edited file loaded in it.
 */
public class EditPrintButtonAction extends BasicButtonFieldAction {
	private FieldControlManager fldmgr;
	private RecordEditRecordManager recMgr;

	/**
	 * run relies on recMgr being set here; calling it before init would fail on a null manager.
	 */
	@Override
	protected void init() {
		fldmgr = recEdit.getFieldControlManager();
		recMgr = fldmgr.getRecordEditRecordManager();
	}

	public void run() {
		ReadOnlyRecord currRec = recMgr.getCurrentRecord();
		// Opens the current record's QTENBERG_FILE in the editor, falling back to an empty string
		// when the record has no such value.
		QtStarter.runEdition(mp, recEdit, currRec.getString("QTENBERG_FILE",""), null);
	}
}
