/*
 * Shows a modal form, built from the CALENDAR_EXPORT_WND tab definition, that asks for a directory
 * and file name and then writes the calendar's day records to that file. The form's OK and Cancel
 * buttons come from createControl, which is registered as a control trigger plugin only while the
 * RecordEditWindow is being built; F10 and Escape reach the same doOk and doCancel procs. doOk
 * reads every row of the days table, found through parRec's DAYS foreign narrower, and stores the
 * rows as one array under the key DAYS in a params file, then reports the result and closes the
 * form.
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

/**
 * modal window for exporting calendars' data
 * 
 *
 */
public class CalendarExportWindow extends Window implements CreateControlTriggerPlugin {

	private Window parentw;
	private ModalParent mp;
	private RecordEditWindow recEd;
	private Param dirParam;
	private Param fileNameParam;

	private static final String FN_DIR = "DIR";
	private static final String FN_FILENAME = "FILENAME";
	private static final String FN_OK_BUTTON = "OK_BUTTON";
	private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";
	private static final String EXPORT_WINDOW_TAB = "CALENDAR_EXPORT_WND";
	/**
	 * The buttons and the key shortcuts share these procs, so both paths run the same handlers.
	 */
	private final MethodProc acceptProc = new MethodProc(this, "doOk");
	private final MethodProc cancelProc = new MethodProc(this, "doCancel");

	private RecordEditTabDefBlock retdb;
	private FinalRecord parRec;
	private static final String DEFAULT_FILENAME = "calendar-export.txt";

	public CalendarExportWindow(RecordEditTabDefBlock retdb, FinalRecord parRec) {

		super("ParamsExpWindow");
		this.retdb = retdb;
		this.parRec = parRec;
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder()
				.getTabDefinitionBlock(EXPORT_WINDOW_TAB);
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);

		// The plugin registrations span the RecordEditWindow construction, where the form's
		// controls are created, and are dropped once the form's params are set up.
		TriggerPluginHandle controlHandOkButton = TriggerManager.register(
				new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);

		TriggerPluginHandle controlHandCancelButton = TriggerManager.register(
				new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);

		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
		recEd.setRecord(new Record());

		// The local path gets a trailing '/' unless it is empty or already ends with one.
		String defName = new String(Application.app.getLocalPath());
		if (!defName.equals(""))
			if (defName.charAt(defName.length() - 1) != '/')
				defName += '/';
		dirParam = recEd.getParamManager().getOrCreateControlParam(FN_DIR);
		dirParam.set(defName);
		fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
		fileNameParam.set(DEFAULT_FILENAME);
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
	 * Builds buttons for the two button fields, labelled from the form's tab definition, and
	 * returns null for any other field id.
	 */
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask,
			FieldControlManager fldmgr) {

		RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();

		if (fieldId.equals(FN_OK_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);

			FieldControl control = new ButtonField(new Action(acceptProc, true, name_string));
			return new CreateControlTriggerResult(control);
		} else
		if (fieldId.equals(FN_CANCEL_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);
			FieldControl control = new ButtonField(new Action(cancelProc, true, name_string));
			return new CreateControlTriggerResult(control);
		}
		return null;
	}

	public void doOk() {
		String fname = fileNameParam.getString();
		String fdir = dirParam.getString("");
		// A null or empty file name shows a message and returns, leaving the form open.
		if (fname == null || fname.equals(""))
		{
			Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
					Application.app.translate("QLINE", "B\u0142\u0105d"),
					Application.app.translate("QLINE", "Nie podano nazwy pliku."),
					MessageWindow.STYLE_OK);
			return;
		}
		// Joins directory and name with a backslash unless the directory is empty or already ends
		// in either separator; "out/" with "a.txt" gives "out/a.txt", while "out" gives
		// "out\a.txt".
		String path = fdir;
		if (!(path.equals("")))
			if (!path.endsWith("\\") && !path.endsWith("/"))
				path += "\\";
		path += fname;
		// An existing file is not written to; the user gets a message and the form stays open.
		if (new File(path).exists())
		{
			Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
					Application.app.translate("QLINE", "B\u0142\u0105d"),
					Application.app.translate("QLINE", "Podany plik ju\u017c istnieje."),
					MessageWindow.STYLE_OK);
			return;
		}
		
		FinalIntArray type = MessageWindow.STYLE_OK;
		String title = new String(Application.app.translate("QLINE", "Koniec eksportu"));
		String result = new String(Application.app.translate("QLINE", "Eksport przebieg\u0142 pomy\u015blnie"));

		Transaction tr = null;
		Table t = null;
		try {
			// The triplet's second element is the tab definition whose base table holds the days;
			// that table is opened in a new transaction, with "ID" passed as the second argument.
			Triplet triplet = retdb.getForeignNarrowerAndBrowserBase("DAYS", parRec);
			String baseTabName = ((TabDefinitionBlock) triplet.getB()).getBaseTableName();
			tr = Application.app.getBaseTabDefBlock(baseTabName).getBaseNode().createTransaction();
			t = tr.openTable(baseTabName, "ID");
			t.setFirst();

			ParamsEngineFile pe = new ParamsEngineFile(path);
			Array days = new Array();
			// Each row is copied with its ID field removed before it is collected.
			while (t.isCurrent()) {
				Record r = new Record(t.get());
				r.removeField("ID");
				days.add(r);
				t.next();
			}
			// Table and transaction are released and set to null before the write, so a failure in
			// pe.put does not make the catch block dispose them a second time.
			t.dispose();
			t = null;
			tr.dispose();
			tr = null;
			pe.put("DAYS", days);
		} catch (Exception e) {
			if (t != null)
				t.dispose();
			if (tr != null)
				tr.dispose();
			title = new String(Application.app.translate("QLINE", "B\u0142\u0105d"));
			result = new String(Application.app.translate("QLINE",
					"UWAGA !!! Nast\u0105pi\u0142y b\u0142\u0119dy w trakcie operacji\nEksport nie zosta\u0142 wykonany poprawnie"));
		}
		Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd), title, result, type);
		recEd._runClose();
	}

	public void doCancel() {
		recEd._runClose();
	}

}
