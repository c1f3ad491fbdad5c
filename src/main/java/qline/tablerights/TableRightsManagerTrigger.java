/*
 * Connects the TABLERIGHTSMANAGER action to the table rights manager window. register installs two
 * selectors, both handled by this object: one for running the menu action and one for reading its
 * column-action parameters. unRegister removes both through the saved handles, so register must
 * run before it. Running the action opens a new window centred over the parent and reports
 * RESULT_FALSE.
 */
package qline.tablerights;

import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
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

public class TableRightsManagerTrigger implements ColumnActionTriggerPlugin,
		RunMenuActionTriggerPlugin, TriggerSet {

	private TriggerPluginHandle actHand;
	private TriggerPluginHandle parHand;
	
	private static final String MENU_ACTION = "TABLERIGHTSMANAGER";

	public void register() {
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(MENU_ACTION), this, false);
		parHand = TriggerManager.register(new ColumnActionTriggerSelector(MENU_ACTION), this, false);
	}
	
	public void unRegister()
	{
		TriggerManager.unregister(actHand);
		TriggerManager.unregister(parHand);
	}
	
	public ColumnActionTriggerResult readActionParams(String actionident,
			Tokenizer tokenizer) {
		// No parameters are read from the tokenizer; the result carries null.
		return new ColumnActionTriggerResult(null);
	}

	public RunMenuActionTriggerResult runMenuAction(String actionId,
			Object params, ModalParent mp, Window parentWindow,
			MenuAction menuaction) {
		final TableRightsManagerWindow w = new TableRightsManagerWindow();
		w.runCenter(mp, parentWindow);
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
}
