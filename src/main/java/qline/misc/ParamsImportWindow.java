/*
 * Shows a record-edit dialog, defined by the PARAMS_IMPORT_WND tab, where the user names an
 * existing file and a scope, then loads parameters from it through ParamsToolkit. Button-creation
 * triggers are live only while the inner RecordEditWindow is built, and Escape and F10 map to
 * cancel and accept. doOk checks that the path names a regular file, imports the chosen scope and
 * shows the outcome. It closes the dialog in every case except a failed file check.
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

public class ParamsImportWindow extends Window implements CreateControlTriggerPlugin {
	
	private Window parentw;
	private ModalParent mp;
	
	private RecordEditWindow recEd;
	
	private Param fileNameParam;
	private Param choiceParam;

	private static final String FN_FILENAME = "FILENAME";
	private static final String FN_OK_BUTTON = "OK_BUTTON";
	private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";
	private static final String IMPORT_WINDOW_TAB = "PARAMS_IMPORT_WND";

	/**
	 * Bound only to the F10 and Escape shortcuts; the buttons get their own MethodProc objects for
	 * the same two methods.
	 */
	private final MethodProc acceptProc = new MethodProc(this, "doOk");
	private final MethodProc cancelProc = new MethodProc(this, "doCancel");
	
	public ParamsImportWindow() {
		
		super("ParamsImpWindow");
		
		//pobranie definicji okna z konfiguracji
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(IMPORT_WINDOW_TAB);
		RecordEditTabDefBlock recdef =  new RecordEditTabDefBlock(tabdef);
		
		// Registered just long enough for the RecordEditWindow constructor below to ask this
		// object for the OK and CANCEL controls of this tab.
		TriggerPluginHandle controlHandOkButton = TriggerManager.register(
				new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);
		TriggerPluginHandle controlHandCancelButton = TriggerManager.register(
				new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);

		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);

		recEd.setRecord(new Record());
		
		String defName = new String(Application.app.getLocalPath());
		if (!defName.equals("") && defName.charAt(defName.length()-1)!='/')
			defName+='/';
		fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
		// The file field starts as just the directory, e.g. "/opt/q/", so the user has to append a
		// file name; left unchanged it ends with '/' and doOk rejects it.
		fileNameParam.set(defName);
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

	public  CreateControlTriggerResult createControl(
			Param controlParam, String fieldId, int mask, FieldControlManager fldmgr) {

		RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();

		// Any other field id yields null; the button labels come from the tab definition.
		if (fieldId.equals(FN_OK_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);
			FieldControl control = new ButtonField(new Action(new MethodProc(this, "doOk"), true, name_string));
			return new CreateControlTriggerResult(control);
		} else if (fieldId.equals(FN_CANCEL_BUTTON)) {
			String name_string = retdb.getLabel(fieldId);
			FieldControl control = new ButtonField(new Action(new MethodProc(this, "doCancel"), true, name_string));
			return new CreateControlTriggerResult(control);
		}
		return null;
	}
	
	public void doOk(){
		
		//pobieranie nazw pliku
		String fname = new String(fileNameParam.getString());
		
		//pobieranie pliku i sprawdzanie czy istnieje
		
		File f = new File(fname);
		String name = new String(f.getPath());
		
		boolean shouldEnd = true;
		String title;
		String result;
		
		// A missing path, a directory, or a name ending in either separator counts as a missing
		// file; shouldEnd becomes false so the dialog stays open for correction.
		if (!f.exists() || !f.isFile() || fname.endsWith("\\") || fname.endsWith("/")) {
			title = new String(Application.app.translate("QLINE", "B\u0142\u0105d"));
			result =  new String(Application.app.translate("QLINE", "Podany plik nie istnieje"));
			shouldEnd = false;
		} else {
			title = new String(Application.app.translate("QLINE", "Koniec importu"));
			result = new String(Application.app.translate("QLINE","Import przebieg\u0142 pomy\u015blnie"));
			try {
				ParamsToolkit pt = new ParamsToolkit();
				// Scope 0 imports everything, 1 the GLOBAL set and 2 the USERS set; other values
				// import nothing yet report success.
				switch(choiceParam.getInt()) {
				//import wszystkiego
				case 0:
					pt.importAll(name);
					break;
				//import parametrów global
				case 1:
					pt.importParams(name, "GLOBAL");
					break;
				//import parametrów użytkownika
				case 2:
					pt.importParams(name, "USERS");
				default: break;
				}
			}catch (Exception e) {
				title = new String(Application.app.translate("QLINE", "B\u0142\u0105d"));
				result =  new String(Application.app.translate("QLINE", "UWAGA !!! Nast\u0105pi\u0142y b\u0142\u0119dy w trakcie operacji\nImport nie zosta\u0142 wykonany poprawnie"));
			}
		}

		Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
			title, result, MessageWindow.STYLE_OK);

		// Only the failed file check keeps the dialog open; success and import errors both close
		// it.
		if (shouldEnd)
			recEd._runClose();
		
	}
	
	public void doCancel(){
		recEd._runClose();
	}

}
