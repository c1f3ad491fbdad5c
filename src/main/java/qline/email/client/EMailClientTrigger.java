/*
 * Registers one handler under the EMAIL_CLIENT action id, both as a column-action parameter reader
 * and as a menu-action runner. Running the action opens a MailClientWindow centred over the
 * calling window and passes along the parameter record it received. The runner returns
 * RESULT_FALSE on every call. register must run before unRegister, which releases both handles.
 */
package qline.email.client;

import qline.basics.ReadOnlyRecord;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigTableFieldACTION;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;

public class EMailClientTrigger implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin, TriggerSet
{
	private TriggerPluginHandle actHand;
	private TriggerPluginHandle paramHand;

	public final static String EMAIL_CLIENT_MENU_ACTION = "EMAIL_CLIENT";

	public void register()
	{
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(EMAIL_CLIENT_MENU_ACTION), this, false);
		paramHand = TriggerManager.register(new ColumnActionTriggerSelector(EMAIL_CLIENT_MENU_ACTION), this, false);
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

	/**
	 * Holds the parameters of the latest run; each run overwrites it.
	 */
	private ReadOnlyRecord params;
	
	public RunMenuActionTriggerResult runMenuAction(final String actionId, final Object par, final ModalParent mp, final Window parentWindow,
			final MenuAction menuaction)
	{
		params = (ReadOnlyRecord)par;
		MailClientWindow w = new MailClientWindow(params, parentWindow);
		w.runCenter(mp, parentWindow);

		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
}
