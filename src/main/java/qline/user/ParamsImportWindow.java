/*
 * Asks for a file path and loads user parameters from it into the given UserInfo. The form comes
 * from the PARAMS_IMPORT_USERS_WND tab definition, with this object answering control creation for
 * its OK and Cancel buttons, and the file name field starts as the application's local path. doOk
 * checks the path, reads the file with ParamsEngineFile and passes its USERS record to
 * UserInfo.importParams. doCancel, Escape, and a successful or failed import close recEd, while a
 * bad path leaves it open.
 */
package qline.user;

import qline.application.Application;
import qline.application.ParamsEngineFile;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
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
    private UserInfo ui;
    private Param fileNameParam;
    private static final String FN_FILENAME = "FILENAME";
    private static final String FN_OK_BUTTON = "OK_BUTTON";
    private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";
    private static final String IMPORT_WINDOW_TAB = "PARAMS_IMPORT_USERS_WND";
    
    private final MethodProc acceptProc = new MethodProc(this, "doOk");
    private final MethodProc cancelProc = new MethodProc(this, "doCancel");
    

	public ParamsImportWindow(UserInfo ui) {
        super("ParamsImpWindow");
        this.ui = ui;
        TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(IMPORT_WINDOW_TAB);
        RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
        // Registered only while recEd is built, so createControl answers for this form's two
        // buttons and is not left attached afterwards.
        TriggerPluginHandle controlHandOkButton = TriggerManager.register(new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);
        TriggerPluginHandle controlHandCancelButton = TriggerManager.register(new CreateControlTriggerSelector(IMPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);
        recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
        recEd.setRecord(new Record());
        // The local path gets a trailing slash unless it is empty or already ends in one, so the
        // user only has to type the file name after it.
        String defName = new String(Application.app.getLocalPath());
        if (!defName.equals("") && defName.charAt(defName.length()-1) != '/')
            defName = defName + '/';
        fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
        fileNameParam.set(defName);

        TriggerManager.unregister(controlHandOkButton);
        TriggerManager.unregister(controlHandCancelButton);
        
        // Escape closes the window, F10 confirms the import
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
	 * The buttons get fresh MethodProc objects rather than acceptProc and cancelProc, but they
	 * still call doOk and doCancel on this object.
	 */
	@Override
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask, FieldControlManager fldmgr) {
        RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();
        if (fieldId.equals(FN_OK_BUTTON)) {
            String name_string = retdb.getLabel(fieldId);
            FieldControl control = new ButtonField(new Action(new MethodProc(this, "doOk"), true, name_string));
            return new CreateControlTriggerResult(control);
        } else if (fieldId.equals(FN_CANCEL_BUTTON)) {
            String name_string = retdb.getLabel(fieldId);
            FieldControl control = new ButtonField(new Action(new MethodProc(this, "doCancel"), true, name_string));
            return new CreateControlTriggerResult(control);            
        } else
            return null;
	}
	
	
	public void doOk(){
		String fname = new String(fileNameParam.getString());
		File f = new File(fname);
		String name = new String(f.getPath());
		String title;
		String result;
		boolean shouldEnd = true;
		
		// A path ending in a slash or backslash, such as the untouched default, counts as a
		// missing file. shouldEnd stays false so the form remains open for correction.
		if(!f.exists() || !f.isFile() || fname.endsWith("\\") || fname.endsWith("/")){
			title = new String(Application.app.translate("QLINE", "Błąd"));
			result = new String(Application.app.translate("QLINE", "Podany plik nie istnieje"));
			shouldEnd = false;
		}else{
			title = new String(Application.app.translate("QLINE", "Koniec importu"));
			result = new String(Application.app.translate("QLINE", "Import przebiegł pomyślnie"));
			// Any exception from reading or importing swaps in the error texts, and the window
			// still closes after the message.
			try{
				// The file is opened by f.getPath() rather than by the raw text, and only its
				// USERS entry is used. When that entry is null, nothing is imported and the
				// success message is still shown.
				ParamsEngineFile pe = new ParamsEngineFile(name);
				ReadOnlyRecord r = pe.getParam("USERS");
				if(r != null)
					ui.importParams(r);
			}catch(Exception e){
				title = new String(Application.app.translate("QLINE", "Błąd"));
				result = new String(Application.app.translate("QLINE", "UWAGA !!! Nastąpiły błędy " +
						"w trakcie operacji\nImport nie został wykonany poprawnie"));
			}
		}
		
		// The message box uses recEd's modal parent and is shown before the close that shouldEnd
		// decides.
		Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd), title, result, MessageWindow.STYLE_OK);
        if (shouldEnd)
            recEd._runClose();
	}


	public void doCancel(){
        recEd._runClose();
	}
}
