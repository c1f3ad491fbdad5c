/*
 * Collects a target folder and file name in a record edit form and writes the given user's or user
 * group's parameters there through UserInfo.exportParams. The constructor builds the form from the
 * PARAMS_EXPORT_USERS_WND tab definition, registers this object as the control factory for its OK
 * and Cancel buttons, and fills in a default file name. runCenter shows the form. The OK button or
 * F10 calls doOk, and the Cancel button or Escape calls doCancel; both close the same
 * RecordEditWindow held in recEd.
 */
package qline.user;

import qline.application.Application;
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
    private Param dirParam, fileNameParam;
    private UserInfo ui;
    private static final String FN_DIR = "DIR";
    private static final String FN_FILENAME = "FILENAME";
    private static final String FN_OK_BUTTON = "OK_BUTTON";
    private static final String FN_CANCEL_BUTTON = "CANCEL_BUTTON";
    private static final String EXPORT_WINDOW_TAB = "PARAMS_EXPORT_USERS_WND";
    
    /**
     * Both procs are shared: the buttons built in createControl and the F10 and Escape shortcuts
     * call the same doOk and doCancel by name on this object.
     */
    private final MethodProc acceptProc = new MethodProc(this, "doOk");
    private final MethodProc cancelProc = new MethodProc(this, "doCancel");
    

	public ParamsExportWindow(UserInfo ui) {
        super("ParamsExpWindow");
        this.ui = ui;
        TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(EXPORT_WINDOW_TAB);
        RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);
        // The two trigger registrations bracket the construction of recEd, so only controls
        // created while the form is being built are routed to createControl.
        TriggerPluginHandle controlHandOkButton = TriggerManager.register(new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_OK_BUTTON), this, false);
        TriggerPluginHandle controlHandCancelButton = TriggerManager.register(new CreateControlTriggerSelector(EXPORT_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);
        recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
        recEd.setRecord(new Record());

        dirParam = recEd.getParamManager().getOrCreateControlParam(FN_DIR);
        fileNameParam = recEd.getParamManager().getOrCreateControlParam(FN_FILENAME);
        // A folder entry gets the params_usergroup_ prefix and a single user gets params_user_.
        // For login abc that gives params_user_abc.txt, which the user may overwrite in the form.
        if (ui.isFolder())
            fileNameParam.set("params_usergroup_" + ui.getLogin() + ".txt");
        else
            fileNameParam.set("params_user_" + ui.getLogin() + ".txt");

        TriggerManager.unregister(controlHandOkButton);
        TriggerManager.unregister(controlHandCancelButton);
        
        // Escape closes the window, F10 confirms the export
        recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), cancelProc);
        recEd.getFrame().addKeyShortcut(new KeyShortcut(0, Input.VK_F10), acceptProc);
	}


	/**
	 * mp and parentw are only stored; the window actually shown is recEd, centred over parentw.
	 */
	@Override
	public void runCenter(ModalParent mp, Window parentw) {
        this.mp = mp;
        this.parentw = parentw;
        recEd.runCenter(mp, parentw);
	}

 
	/**
	 * Returns a ButtonField labelled from the tab definition for the OK and Cancel field ids, and
	 * null for any other field id.
	 */
	@Override
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask, FieldControlManager fldmgr) {
        RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();
        if (fieldId.equals(FN_OK_BUTTON)) {
            String name_string = retdb.getLabel(fieldId);
            FieldControl control = new ButtonField(new Action(acceptProc, true, name_string));
            return new CreateControlTriggerResult(control);
        } else if (fieldId.equals(FN_CANCEL_BUTTON)) {
            String name_string = retdb.getLabel(fieldId);
            FieldControl control = new ButtonField(new Action(cancelProc, true, name_string));
            return new CreateControlTriggerResult(control);            
        } else
            return null;
	}


	public void doOk(){
        String title = new String();
        String result = new String();
        String path = new String();
        String fname = fileNameParam.getString();
        // The folder defaults to an empty string, while the file name may come back null, hence
        // the null check below.
        String fdir = dirParam.getString("");
       
        if (fname == null || fname.equals("")) {
            Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd), Application.app.translate("QLINE", "Błąd"),
                    Application.app.translate("QLINE", "Nie podano nazwy pliku."), MessageWindow.STYLE_OK);
            return;
        }
        path = fdir;
        // A backslash is added only when the folder is non-empty and lacks one. C:\data with
        // params_user_abc.txt gives C:\data\params_user_abc.txt, and an empty folder leaves the
        // bare file name.
        if (!path.equals("") && !path.endsWith("\\"))
            path = path + "\\";
        path = path + fname;
        // An existing file is not written to; the error keeps the window open so the name can be
        // changed.
        if (new File(path).exists())
            Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd), Application.app.translate("QLINE", "Błąd"),
                    Application.app.translate("QLINE", "Podany plik już istnieje."), MessageWindow.STYLE_OK);
        else {
            title = Application.app.translate("QLINE", "Koniec eksportu");
            result = Application.app.translate("QLINE", "Eksport przebiegł pomyślnie");
            // Any exception from the export replaces the success texts with the error texts; the
            // window then closes in both cases.
            try {
                ui.exportParams(path);
            } catch (Exception e) {
                title = Application.app.translate("QLINE", "Błąd");
                result = Application.app.translate("QLINE", "UWAGA !!! Nastąpiły błędy w trakcie operacji\nEksport nie został wykonany poprawnie");
            }
            Application.app.messageBox(RecordEditWindow.getModalParentFromWindow(recEd), title, result, MessageWindow.STYLE_OK);
            recEd._runClose();
        }
    }

    public void doCancel() {
        recEd._runClose();
    }

}
