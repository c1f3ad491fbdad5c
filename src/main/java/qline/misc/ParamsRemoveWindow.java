/*
 * Shows a record-edit dialog, defined by the PARAMS_REMOVE_WND tab, where the user picks a scope
 * and deletes the matching parameters through ParamsToolkit. The constructor registers this object
 * to create the OK and CANCEL buttons only while the inner RecordEditWindow is built. It then
 * binds Escape and F10 to the same procedures. doOk asks for confirmation first, removes the
 * chosen scope, reports the outcome and closes.
 */
package qline.misc;

import qline.application.Application;
import qline.application.ParamsToolkit;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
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

public class ParamsRemoveWindow extends Window implements CreateControlTriggerPlugin {
	
	private Window parentw;
	private ModalParent mp;
	
	private RecordEditWindow recEd;
	
	private Param choiceParam;

	private static final String FN_CHOICE = "CHOICE";
	private static final String FN_OK_BUTTON = "OK_BUTTON";
	private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";
	/**
	 * Holds this dialog's tab id, which both loads the window definition and scopes the two button
	 * triggers.
	 */
	private static final String IMPORT_WINDOW_TAB = "PARAMS_REMOVE_WND";

	/**
	 * acceptProc backs both the OK button and F10, and cancelProc backs both CANCEL and Escape.
	 */
	private final MethodProc acceptProc = new MethodProc(this, "doOk");
	private final MethodProc cancelProc = new MethodProc(this, "doCancel");
	
	public ParamsRemoveWindow() {
		
		super("ParamsRemWindow");
		
		//pobranie definicji okna z konfiguracji
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(IMPORT_WINDOW_TAB);
		RecordEditTabDefBlock recdef =  new RecordEditTabDefBlock(tabdef);
		
		// Live only during the RecordEditWindow construction below, so this object supplies the
		// button controls for this tab and for nothing built later.
		TriggerPluginHandle controlHandOkButton = TriggerManager.register(
				new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);
		TriggerPluginHandle controlHandCancelButton = TriggerManager.register(
				new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);

		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);

		recEd.setRecord(new Record());
		
		// The integer value of the CHOICE record param picks the removal scope in doOk.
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
	 * Button labels come from the tab definition; any other field gets null.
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
		// NO is passed as the default answer of the yes/no box.
		MessageWindow mw = new MessageWindow(Application.app.translate("QLINE", "Usuwanie parametr\u00f3w"),
				Application.app.translate("QLINE", "Czy na pewno chcesz usun\u0105\u0107 wszystkie parametry?"),
				MessageWindow.STYLE_YES_NO,
				MessageWindow.NO);
		
		mw.runCenter(recEd);
		// A result of MessageWindow.NO removes nothing and leaves the dialog open.
		if (mw.getResult()==MessageWindow.NO)
			return;
		
		// Any result other than NO goes on to the removal.
		String title = new String(Application.app.translate("QLINE", "Koniec usuwania"));
		String result = new String(Application.app.translate("QLINE","Usuwanie przebieg\u0142o pomy\u015blnie"));
		
		try {
			ParamsToolkit pt = new ParamsToolkit();
			// Scope 0 removes everything, 1 the GLOBAL set and 2 the USERS set; other values
			// remove nothing yet report success.
			switch(choiceParam.getInt()) {
			//usuwanie wszystkiego
			case 0:
				pt.removeAll();
				break;
			//usuwanie parametrów global
			case 1:
				pt.removeParams("GLOBAL");
				break;
			//usuwanie parametrów użytkownika
			case 2:
				pt.removeParams("USERS");
			default: break;
			}
		}catch (Exception e) {
			e.printStackTrace();
			title = new String(Application.app.translate("QLINE", "B\u0142\u0105d"));
			result =  new String(Application.app.translate("QLINE", "UWAGA !!! Nast\u0105pi\u0142y b\u0142\u0119dy w trakcie operacji\nUsuwanie nie zosta\u0142o wykonane poprawnie"));
		}

		Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd),
			title, result, MessageWindow.STYLE_OK);
		
		// Reached after every confirmed run, whether the removal succeeded or failed.
		recEd._runClose();
		
	}
	
	public void doCancel(){
		recEd._runClose();
	}

}
