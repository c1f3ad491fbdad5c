/*
 * Shows a modal record-edit form with the backup settings text, the backup result text, an OK
 * button and a button that opens the log file. The constructor registers this object as the
 * create-control plugin for four named fields of the BACKUPINFO_WND tab. It then builds the
 * RecordEditWindow and unregisters the handles, so the controls created while that form is built
 * come from createControl. runCenter must be called afterwards to display the form. The buttons
 * reach doOk and showLog by method name.
 */
package qline.backup;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;
import qline.misc.TextWindow;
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
import qline.win.bricks.MultilineLabel;

/**
 * This window shows information about backup process.
 */
public class BackupInfoWindow extends Window implements CreateControlTriggerPlugin
{
	private Window parentw;
	private ModalParent mp;
	private RecordEditWindow recEd;
	private FieldControlManager fcm;
	String logfile;
	String settings;
	String result;

	/**
	 * Field identifiers compared with equals against the fieldId that createControl receives, so a
	 * tab field with any other name gets no control from this class.
	 */
	private static final String FN_INFO = new String("INFO");
	private static final String FN_RESULT = new String("RESULT");
	private static final String FN_OK_BUTTON = new String("OK_BUTTON");
	private static final String FN_LOG_BUTTON = new String("LOG_BUTTON");
	
	public static final String BACKUPINFO_WINDOW_TAB = new String("BACKUPINFO_WND");

	/**
	 * Primary constructor.
	 * @param settings The text of settings file - displays in first field. 
	 * @param result The results of backup. 
	 * @param logfile The path of log file. 
	 */
	public BackupInfoWindow(String settings, String result, String logfile)
	{
		super("BackupInfo");

		// These must be set before the RecordEditWindow is built below, because createControl
		// reads settings and result while the controls are being created.
		this.logfile = logfile;
		this.settings = settings;
		this.result = result;
		
		TabDefinitionBlock tabdef = Application.app.getConfigHolder().getTabHolder()
				.getTabDefinitionBlock(BACKUPINFO_WINDOW_TAB);
		RecordEditTabDefBlock recdef = new RecordEditTabDefBlock(tabdef);

		// The registrations exist only while the RecordEditWindow is constructed and are removed
		// right after, so this object supplies controls for this one form only.
		TriggerPluginHandle controlHandInfoField = TriggerManager.register(
				new CreateControlTriggerSelector(BACKUPINFO_WINDOW_TAB, FN_INFO), this, false);
		TriggerPluginHandle controlHandResultField = TriggerManager.register(
				new CreateControlTriggerSelector(BACKUPINFO_WINDOW_TAB, FN_RESULT), this, false);
		TriggerPluginHandle controlHandOkButton = TriggerManager.register(
				new CreateControlTriggerSelector(BACKUPINFO_WINDOW_TAB, FN_OK_BUTTON), this, false);
		TriggerPluginHandle controlHandLogButton = TriggerManager.register(
				new CreateControlTriggerSelector(BACKUPINFO_WINDOW_TAB, FN_LOG_BUTTON), this, false);
		recEd = new RecordEditWindow(recdef, false, RecordEditWindow.EDIT_STATUS_INSERT);
		// The form starts with an empty record; the shown texts come from the constructor
		// arguments, not from record fields.
		recEd.setRecord(new Record());
		TriggerManager.unregister(controlHandInfoField);
		TriggerManager.unregister(controlHandResultField);
		TriggerManager.unregister(controlHandOkButton);
		TriggerManager.unregister(controlHandLogButton);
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
	 * Returns a multiline label showing settings for INFO or result for RESULT, a labelled button
	 * for OK_BUTTON or LOG_BUTTON, and null for any other field id.
	 */
	public CreateControlTriggerResult createControl(Param controlParam, String fieldId, int mask,
			FieldControlManager fldmgr)
	{
		FieldControl control;
		CreateControlTriggerResult ccdresult;
		String name_string;

		RecordEditTabDefBlock retdb = fldmgr.getRecordEditTabDefBlock();

		if (fieldId.equals(FN_INFO)) {
				control = new MultilineLabelField(new MultilineLabel(settings));
				ccdresult = new CreateControlTriggerResult(control);
				return ccdresult;
			}
			if (fieldId.equals(FN_RESULT))
			{
				control = new MultilineLabelField(new MultilineLabel(result));
				ccdresult = new CreateControlTriggerResult(control);
				return ccdresult;
			}
		
		if (fieldId.equals(FN_OK_BUTTON))
		{
			// The button caption is the label that the tab definition gives this field.
			name_string = retdb.getLabel(fieldId);
			control = new ButtonField(new Action(new MethodProc(this, "doOk"), true, name_string));
			ccdresult = new CreateControlTriggerResult(control);
			return ccdresult;
		}
		
		if (fieldId.equals(FN_LOG_BUTTON))
		{
			name_string = retdb.getLabel(fieldId);
			// MethodProc names the method as a string, so renaming showLog or doOk breaks these
			// buttons.
			control = new ButtonField(new Action(new MethodProc(this, "showLog"), true, name_string));
			ccdresult = new CreateControlTriggerResult(control);
			return ccdresult;
		}
		
		return null;
	}

	/**
	 * Opens the log file in a TextWindow modal over the form, using the form's own modal parent
	 * rather than the one passed to runCenter.
	 */
	public void showLog() {
		TextWindow logwind = new TextWindow(logfile);
		logwind.runCenter(RecordEditWindow.getModalParentFromWindow(recEd), recEd);
	}
	
	public void doOk()
	{
		// Closes the record-edit form, which is the window actually shown by runCenter.
		recEd._runClose();
	}
}
