/*
 * Shows a modal form, built from the CALENDAR_IMPORT_WND tab definition, that asks for a file path
 * and replaces the calendar's day records with the array stored under the key DAYS in that params
 * file. As in the export form, createControl supplies the OK and Cancel buttons only while the
 * RecordEditWindow is built, and F10 and Escape also run doOk and doCancel. doOk checks the path,
 * empties the days table found through parRec's DAYS foreign narrower, inserts the file's records
 * in one block and accepts the transaction, then reports the result.
 */
package qline.win.bricks.calendar;

import qline.application.Application;
import qline.application.ParamsEngineFile;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.FinalIntArray;
import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.File;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.fieldcontrol.ButtonField;
import qline.recordedit.triggers.CreateControlTriggerPlugin;
import qline.recordedit.triggers.CreateControlTriggerResult;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.win.FieldControl;
import qline.win.conductors.KeyShortcut;
import qline.scm.Input;

public class CalendarImportWindow extends Window implements CreateControlTriggerPlugin {

	private Window parentw;

	private ModalParent mp;

	private RecordEditWindow recEd;

	/**
	 * Holds the full path of the source file; it starts as the local path with a trailing '/'.
	 */
	private Param fileNameParam;

	private static final String FN_FILENAME = "FILENAME";

	private static final String FN_OK_BUTTON = "OK_BUTTON";

	private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";

	private static final String IMPORT_WINDOW_TAB = "CALENDAR_IMPORT_WND";
	
	private final MethodProc acceptProc = new MethodProc(this, "doOk");

	private final MethodProc cancelProc = new MethodProc(this, "doCancel");

	private RecordEditTabDefBlock retdb;
	
	private FinalRecord parRec;


	public CalendarImportWindow(RecordEditTabDefBlock retdb, FinalRecord parRec) {

		super("CalImpWindow");
		this.retdb = retdb;
		this.parRec = parRec;
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder()
				.getTabDefinitionBlock(IMPORT_WINDOW_TAB);

		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
		
		// These registrations span the RecordEditWindow construction, where the buttons are
		// created, and are dropped once the file name param is preset.
		TriggerPluginHandle controlHandOkButton = TriggerManager.register(
				new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);

		TriggerPluginHandle controlHandCancelButton = TriggerManager.register(
				new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);
	

		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
		recEd.setRecord(new Record());

		// Appends '/' unless the local path is empty or already ends with one.
		String defName = new String(Application.app.getLocalPath());
		if (!defName.equals(""))
			if (defName.charAt(defName.length() - 1) != '/')
				defName += '/';
		fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
		fileNameParam.set(defName);

		TriggerManager.unregister(controlHandOkButton);
		TriggerManager.unregister(controlHandCancelButton);

		recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), cancelProc);

		recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptProc);

	}

	public void runCenter(ModalParent mp, Window parentw) {
		this.mp = mp;
		this.parentw = parentw;
		recEd.runCenter(mp, parentw);
	}

	/**
	 * Each button gets its own MethodProc for doOk or doCancel; any other field id yields null.
	 */
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask,
			FieldControlManager fldmgr) {

		RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();

		if (fieldId.equals(FN_OK_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);

			FieldControl control = new ButtonField(new Action(new MethodProc(this, "doOk"), true, name_string));
			return new CreateControlTriggerResult(control);
		} else
		if (fieldId.equals(FN_CANCEL_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);

			FieldControl control = new ButtonField(new Action(new MethodProc(this, "doCancel"), true, name_string));
			return new CreateControlTriggerResult(control);
		}
		return null;
	}

	public void doOk() {

		FinalIntArray type = MessageWindow.STYLE_OK;

		// A null param is treated as an empty name, which then fails the existence check below.
		String fname = fileNameParam.getString() == null ? "" : new String(fileNameParam.getString());
		File f = new File(fname);
		String name = new String(f.getPath());

		String title, result;
		boolean shouldEnd = true;
		// Rejects a missing path, a directory, or a name ending in a separator; shouldEnd is
		// cleared so the form stays open for correction.
		if(!f.exists() || !f.isFile() || (fname.endsWith("\\") || fname.endsWith("/")))
		{
			title = new String(Application.app.translate("QLINE", "B\u0142\u0105d"));
			result = new String(Application.app.translate("QLINE", "Podany plik nie istnieje"));
			shouldEnd = false;
		}
		else
		{ 
			title = new String(Application.app.translate("QLINE", "Koniec importu"));
			result = new String(Application.app.translate("QLINE", "Import przebieg\u0142 pomy\u015blnie"));

			Transaction tr = null;
			Table t = null;
			try {
				Triplet triplet = retdb.getForeignNarrowerAndBrowserBase("DAYS", parRec);
				String baseTabName = ((TabDefinitionBlock) triplet.getB()).getBaseTableName();
				tr = Application.app.getBaseTabDefBlock(baseTabName).getBaseNode().createTransaction();
				t = tr.openTable(baseTabName, "ID");
				// All existing rows are deleted in the same transaction before the file is read;
				// acceptTransaction is reached only after every record has been added.
				t.deleteTable();

				ParamsEngineFile pe = new ParamsEngineFile(name);
				ReadOnlyArray sourceDays = pe.getArray("DAYS");
				Array days = new Array();
				int len = sourceDays.getSize();
				for(int i = 0; i < len; ++i)
				{
					// Each record from the file is turned into a record of this table, and
					// addBlock then inserts them all together.
					Record r = t.newRecord(sourceDays.getRecord(i));
					days.add(r);
				}
				t.addBlock(days);
				t.dispose();
				t = null;
				tr.acceptTransaction();
			} catch (Exception e) {
				if (t != null)
					t.dispose();
				if (tr != null)
					tr.dispose();
				title = new String(Application.app.translate("QLINE", "B\u0142\u0105d"));
				result = new String(Application.app.translate("QLINE",
						"UWAGA !!! Nast\u0105pi\u0142y b\u0142\u0119dy w trakcie operacji\nImport nie zosta\u0142 wykonany poprawnie"));
			}
		}
		Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd), title, result, type);
		
		// The form closes only when a file was found, whether or not the import succeeded.
		if(shouldEnd)
			recEd._runClose();
	}

	public void doCancel() {
		recEd._runClose();
	}

}
