/*
 * Shows a modal form for picking which tables a backup covers and writes the choice back into the
 * given BackupParam. The constructor registers this object for the table chooser, OK and Cancel
 * fields of the BACKUPCHOOSE_WND tab only while the RecordEditWindow is built. createControl
 * therefore runs during that construction and creates the TableChooserField. OK copies either the
 * chooser's saved list or its skipped list into params.tables, depending on BackupMode. Cancel and
 * the Escape key close the form without assigning params.tables.
 */
package qline.backup;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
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
 * This window allows choosing table names for backup.
 */
public class BackupTableWindow extends Window implements CreateControlTriggerPlugin
{
	private BackupParam params;
	/**
	 * Both params are set only when createControl builds the chooser, and doOk reads them, so the
	 * tab must contain the TABLE_CHOOSER field.
	 */
	private Param savedParam;
	private Param skippedParam;
	private Window parentw;
	private ModalParent mp;
	private RecordEditWindow recEd;
	TableChooserField tchf;

	private static final String FN_TABLE_CHOOSER = new String("TABLE_CHOOSER");
	private static final String FN_OK_BUTTON = new String("OK_BUTTON");
	private static final String FN_CANCEL_BUTTON = new String("CANCEL_BUTTON");
	
	public static final String BACKUPCHOOSE_WINDOW_TAB = new String("BACKUPCHOOSE_WND");

	/**
	 * Primary constructor.
	 * @param params The data about backup process.
	 */
	public BackupTableWindow(BackupParam params)
	{
		super("TableChoose");

		this.params = params;
		
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder()
				.getTabDefinitionBlock(BACKUPCHOOSE_WINDOW_TAB);
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);

		// Registration must come before the RecordEditWindow constructor and unregistration after
		// it; the form asks for its controls only during that construction.
		TriggerPluginHandle controlHandTableChooser = TriggerManager.register(
				new CreateControlTriggerSelector(BACKUPCHOOSE_WINDOW_TAB, FN_TABLE_CHOOSER), this, false);
		TriggerPluginHandle controlHandOkButton = TriggerManager.register(
				new CreateControlTriggerSelector(BACKUPCHOOSE_WINDOW_TAB, FN_OK_BUTTON), this, false);
		TriggerPluginHandle controlHandCancelButton = TriggerManager.register(
				new CreateControlTriggerSelector(BACKUPCHOOSE_WINDOW_TAB, FN_CANCEL_BUTTON), this, false);
		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
		recEd.setRecord(new Record());
		TriggerManager.unregister(controlHandTableChooser);
		TriggerManager.unregister(controlHandOkButton);
		TriggerManager.unregister(controlHandCancelButton);
		// Escape is bound to doCancel on this window's frame, matching the Cancel button.
		frame.addKeyShortcut(new KeyShortcut(0, Input.VK_ESCAPE), new MethodProc(this, "doCancel"));		
	}

	/**
	 *  Run this window as modal.
	 */
	public void runCenter(ModalParent mp, Window parentw)
	{
		this.mp = mp;
		this.parentw = parentw;
		recEd.runCenter(mp, parentw);
	}

	/**
	 * Returns the table chooser for TABLE_CHOOSER, labelled buttons for OK_BUTTON and
	 * CANCEL_BUTTON, and null for any other field id.
	 */
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask,
			FieldControlManager fldmgr)
	{
		FieldControl control;
		CreateControlTriggerResult ccdresult;
		String name_string;

		RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();

			
		if (fieldId.equals(FN_TABLE_CHOOSER))
		{
			name_string = retdb.getLabel(fieldId);
			// The chooser gets the whole BackupParam, and its two params are stored in fields so
			// that doOk can read the selection later.
			tchf = new TableChooserField(params);
			savedParam = tchf.getsavedParam();
			skippedParam = tchf.getskippedParam();
			ccdresult = new CreateControlTriggerResult(tchf);
			return ccdresult;
		}
		if (fieldId.equals(FN_OK_BUTTON))
		{
			name_string = retdb.getLabel(fieldId);
			// Button actions name their methods as strings through MethodProc, so doOk and
			// doCancel must keep these names.
			control = new ButtonField(new Action(new MethodProc(this, "doOk"), true, name_string));
			ccdresult = new CreateControlTriggerResult(control);
			return ccdresult;
		}
		
		if (fieldId.equals(FN_CANCEL_BUTTON))
		{
			name_string = retdb.getLabel(fieldId);
			control = new ButtonField(new Action(new MethodProc(this, "doCancel"), true, name_string));
			ccdresult = new CreateControlTriggerResult(control);
			return ccdresult;
		}		
	
		return null;
	}

	public void doOk()
	{
		// A BackupMode of exactly SPECIFIED takes the saved list; any other value, for example
		// SKIP, takes the skipped list. A null BackupMode throws here.
		if (params.BackupMode.equals("SPECIFIED")) {
			params.tables = new Array(savedParam.getArray());
		}
		else {
			params.tables = new Array(skippedParam.getArray());
		}
		// The form is closed only after params.tables has been assigned.
		recEd._runClose();
	}

	public void doCancel() {
		// Closes the form without touching params.tables, so the tables read in the BackupParam
		// constructor remain.
		recEd._runClose();
	}

}
