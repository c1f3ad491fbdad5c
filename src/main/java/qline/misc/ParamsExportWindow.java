/*
 * Shows a record-edit dialog, defined by the PARAMS_EXPORT_WND tab, where the user picks a
 * directory, a file name and a scope, then writes parameters to that file through ParamsToolkit.
 * The constructor builds the inner RecordEditWindow while this object is registered to create its
 * two buttons. It also binds Escape and F10 to the same cancel and accept procedures the buttons
 * use. doOk checks the name, refuses an existing file, runs the export for the chosen scope and
 * reports the outcome in a message box before closing.
 */
package qline.misc;

import qline.application.Application;
import qline.application.ParamsToolkit;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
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

public class ParamsExportWindow extends Window implements CreateControlTriggerPlugin {
	
	private Window parentw;
	private ModalParent mp;
	
	private RecordEditWindow recEd;
	
	private Param dirParam;
	private Param fileNameParam;
	private Param choiceParam;

	private static final String FN_DIR = "DIR";
	private static final String FN_FILENAME = "FILENAME";
	private static final String FN_OK_BUTTON = "OK_BUTTON";
	private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";
	private static final String EXPORT_WINDOW_TAB = "PARAMS_EXPORT_WND";

	/**
	 * Shared by the OK button and the F10 shortcut, so both reach doOk the same way; cancelProc
	 * does the same for CANCEL and Escape.
	 */
	private final MethodProc acceptProc = new MethodProc(this, "doOk");
	private final MethodProc cancelProc = new MethodProc(this, "doCancel");

	private static final String DEFAULT_FILENAME = "params-export.txt";
	
	public ParamsExportWindow() {
		
		super("ParamsExpWindow");
		
		//pobranie definicji okna z konfiguracji
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(EXPORT_WINDOW_TAB);
		RecordEditTabDefBlock recdef =  new RecordEditTabDefBlock(tabdef);
		
		// These selectors are registered just before the RecordEditWindow is built and removed
		// right after it, so this object supplies the OK and CANCEL controls of this tab only
		// during that construction.
		TriggerPluginHandle controlHandOkButton = TriggerManager.register(
				new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);
		TriggerPluginHandle controlHandCancelButton = TriggerManager.register(
				new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);

		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);

		recEd.setRecord(new Record());
		
		// The default directory is the application local path with a trailing '/', e.g. "/opt/q"
		// becomes "/opt/q/"; an empty path stays empty.
		String defName = new String(Application.app.getLocalPath());
		if (!defName.equals("") && defName.charAt(defName.length()-1)!='/')
			defName+='/';
		dirParam = recEd.getParamManager().getOrCreateControlParam(FN_DIR);
		dirParam.set(defName);
		fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
		fileNameParam.set(DEFAULT_FILENAME);
		// CHOICE is a record param, unlike the two control params, and its integer value selects
		// the export scope in doOk.
		choiceParam = recEd.getParamManager().getOrCreateRecordParam("CHOICE");
		
		TriggerManager.unregister(controlHandOkButton);
		TriggerManager.unregister(controlHandCancelButton);
	
		recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), cancelProc);
		recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptProc);
	
	}
	
	@Override
	public void runCenter(ModalParent mp, Window parentw) {
		this.mp = mp;
		this.parentw = parentw;
		recEd.runCenter(mp, parentw);
	}

	/**
	 * Returns null for any field other than the two buttons; each button takes its label from the
	 * tab definition and the same procedure as its keyboard shortcut.
	 */
	public  CreateControlTriggerResult createControl(
			Param controlParam, String fieldId, int mask, FieldControlManager fldmgr) {

		RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();

		if (fieldId.equals(FN_OK_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);
			FieldControl control = new ButtonField(new Action(acceptProc, true, name_string));
			return new CreateControlTriggerResult(control);
		} else if (fieldId.equals(FN_CANCEL_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);
			FieldControl control = new ButtonField(new Action(cancelProc, true, name_string));
			return new CreateControlTriggerResult(control);
		}
		return null;
	}
	
	public void doOk(){
		
		//pobieranie nazw pliku
		String fname = fileNameParam.getString();
		// With an empty directory the path built below is just the file name.
		String fdir = dirParam.getString("");
		
		//sprawdzanie czy podano nazwę plik
		if (fname==null || fname.equals("")) {
			Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
					Application.app.translate("QLINE", "B\u0142\u0105d"),
					Application.app.translate("QLINE", "Nie podano nazwy pliku."), MessageWindow.STYLE_OK);
			return;
		}
		//budowanie ścieżki i sprawdzanie czy plik już istnieje
		String path = new String(fdir);
		// Joins with '\\' unless the directory is empty or already ends with '\\' or '/', e.g. "C:\\data"
		// and "out.txt" give "C:\\data\\out.txt".
		if (!path.equals("") && !path.endsWith("\\") && !path.endsWith("/"))
			path+="\\";
		path+=fname;
		// An existing file is never overwritten; the error is shown and the dialog stays open for
		// a new name.
		if (new File(path).exists()) {
			Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
					Application.app.translate("QLINE", "B\u0142\u0105d"),
					Application.app.translate("QLINE", "Podany plik ju\u017c istnieje."), MessageWindow.STYLE_OK);
			return;
		}
		
		String title = new String(Application.app.translate("QLINE", "Koniec eksportu"));
		String result = new String(Application.app.translate("QLINE","Eksport przebieg\u0142 pomy\u015blnie"));
		
		try {
			ParamsToolkit pt = new ParamsToolkit();
			// Scope 0 exports everything, 1 the GLOBAL set and 2 the USERS set; any other value
			// exports nothing but still reports success.
			switch(choiceParam.getInt()) {
			//eksport wszystkiego
			case 0:
				pt.exportAll(path);
				break;
			//eksport parametrów global
			case 1:
				pt.exportParams(path, "GLOBAL");
				break;
			//export parametrów użytkownika
			case 2:
				pt.exportParams(path, "USERS");
			default: break;
			}
		}catch (Exception e) {
			title = new String(Application.app.translate("QLINE", "B\u0142\u0105d"));
			result =  new String(Application.app.translate("QLINE", "UWAGA !!! Nast\u0105pi\u0142y b\u0142\u0119dy w trakcie operacji\nEksport nie zosta\u0142 wykonany poprawnie"));
			e.printStackTrace();
		}

		Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
			title, result, MessageWindow.STYLE_OK);
		
		recEd._runClose();
		
	}
	
	public void doCancel(){
		recEd._runClose();
	}

}
