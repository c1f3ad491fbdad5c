/*
 * Plugs the mail sender into the trigger system under the EMAIL_SENDER identifier. register
 * subscribes one instance both as a menu action and as a column action, and keeps the handles that
 * unRegister releases. readActionParams parses a column action's parameters into a record.
 * runMenuAction takes such a record, resolves a data source and opens MailSenderWindow with it.
 */
package qline.email;

import qline.application.ActionDataSource;
import qline.application.ActionTabDataSource;
import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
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

/**
 * 
 * Trigger pluginu EMailSender
 *
 */
public class EMailTrigger implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin, TriggerSet {
	
	private TriggerPluginHandle actHand, paramHand;
	
	public static final String EMAIL_SENDER_MENU_ACTION = "EMAIL_SENDER";

	private ReadOnlyRecord params;

	
	
	@Override
	public void register() {
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(EMAIL_SENDER_MENU_ACTION), this, false);
		paramHand = TriggerManager.register(new ColumnActionTriggerSelector(EMAIL_SENDER_MENU_ACTION),this, false);
	}

	@Override
	public void unRegister() {
		TriggerManager.unregister(actHand);
		TriggerManager.unregister(paramHand);
	}

	@Override
	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer) {
		// Column parameters go through the shared record parser, so keys such as DATASOURCE and
		// EMAILPARAMS read the same way whether they come from a column or a menu item.
		return new ColumnActionTriggerResult(ConfigTableFieldACTION.readRecordParams(tokenizer));
	}
	
	
	
	@Override
	public RunMenuActionTriggerResult runMenuAction(String actionId, Object par, ModalParent mp, Window parentWindow, MenuAction menuaction) {

		// The field keeps the record of the most recent call.
		params = (ReadOnlyRecord) par;
		
			
		// DATASOURCE parametr moze byc z pozycji menu lub z kolumny, dalej uniewersalnie
		ActionDataSource ads = (ActionDataSource) ConfigTableFieldACTION.createClassInstance(params.getString("DATASOURCE"));
		// The browser's table is used only when no DATASOURCE class could be created; with
		// neither, ads stays null.
		if (ads == null && parentWindow instanceof BrowserWindow)
			ads = new ActionTabDataSource(((BrowserWindow) parentWindow).getTableSource());
		// lub null w ostateczności (np. automat)
		
		// parametry wywołania pobierane standardowo dla akcji
		EmailParams emailParams = EMailConst.createEmailParams(params.getString("EMAILPARAMS"));
		if (emailParams != null) emailParams.setParent(parentWindow);
		
		
		// The window receives the raw parameter record and the resolved source, which may be null.
		MailSenderWindow w = new MailSenderWindow(params, parentWindow, ads  );
		w.runCenter(mp, parentWindow );

				
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}

}
