/*
 * Registers one handler under the DEFAULT_ACCOUNT action id, both as a column-action parameter
 * reader and as a menu-action runner. When the menu action fires from a browser window,
 * runMenuAction copies one field of the browser's current row into the parameter record of the
 * record-edit window that holds the browser. It then reruns that window's lookups and loads the
 * result back. runMenuAction reads the FIELD_FROM and FIELD_TO names from the record passed as
 * par. register must run before unRegister, which releases both handles.
 */
package qline.email.client;

import qline.application.Application;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigTableFieldACTION;
import qline.config.Tokenizer;
import qline.database.Table;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;

public class DefaultAccountTrigger implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin, TriggerSet
{
	private TriggerPluginHandle actHand;
	private TriggerPluginHandle paramHand;

	public final static String DEFAULT_ACCOUNT_MENU_ACTION = "DEFAULT_ACCOUNT";

	public void register()
	{
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(DEFAULT_ACCOUNT_MENU_ACTION), this, false);
		paramHand = TriggerManager.register(new ColumnActionTriggerSelector(DEFAULT_ACCOUNT_MENU_ACTION), this, false);
	}

	public void unRegister()
	{
		TriggerManager.unregister(actHand);
		TriggerManager.unregister(paramHand);
	}

	public ColumnActionTriggerResult readActionParams(final String actionident, final Tokenizer tokenizer)
	{
		return new ColumnActionTriggerResult(ConfigTableFieldACTION.readRecordParams(tokenizer));
    }

	public RunMenuActionTriggerResult runMenuAction(final String actionId, final Object par, final ModalParent mp, final Window parentWindow,
			final MenuAction menuaction)
	{
		// Both casts assume the action runs from a BrowserWindow whose parent is a
		// RecordEditWindow; any other window makes the cast throw ClassCastException.
		BrowserWindow bw = (BrowserWindow)parentWindow;
		RecordEditWindow recEd = (RecordEditWindow)bw.getParent();

		Table t = bw.getTable();
		ReadOnlyRecord rb = null;
		// With no current row, nothing changes and RESULT_FALSE is returned.
		if(t.isCurrent())
		{
			rb = t.get();
			ReadOnlyRecord params = (ReadOnlyRecord)par;
			Record r = new Record();
			// Starting from the window's current parameter values means only the FIELD_TO entry
			// changes; e.g. FIELD_FROM=ACC_ID and FIELD_TO=ACCOUNT copies the row's ACC_ID into
			// ACCOUNT, and a missing key falls back to the empty string.
			recEd.getParamManager().writeRecord(r);
			r.put(params.getString("FIELD_TO", ""), rb.get(params.getString("FIELD_FROM", ""), ""));
			// Lookups run on the merged record before it is set, so fields that depend on the
			// copied value are filled in as well.
			recEd.getFieldControlManager().getRecordEditTabDefBlock().runLookups(r, Application.app, true);
			recEd.getRecordManager().setRecord(r);
			return RunMenuActionTriggerResult.RESULT_TRUE;
		}

		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
}
