/*
 * Links the LICENSE_RUNNER action name to the license dialog: register attaches this object both
 * as a menu-action handler and as a column-action handler, and unRegister removes both. A menu run
 * opens a LicenseWindow, which validates and saves the license by itself. Column actions read no
 * parameters.
 */
package qline.qlicense;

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

/**
 * Klasa obsługująca akcję przycisku w menu lub kolumnie w bazie danych
 * 
 * 
 */

public class LicenseTrigger implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin, TriggerSet {

	/**
	 * Uchwyt dla operacji akcji menu
	 */
	private TriggerPluginHandle actHand;

	/**
	 * Uchwyt dla operacji akcji kolumny tabeli
	 */
	private TriggerPluginHandle paramHand;
	
	/**
	 * Nazwa akcji menu lub kolumny używanej do uruchamiania okna
	 */
	final static String LICENSE_ACTION = "LICENSE_RUNNER"; 
	
	public void register() {		
		// The handles are kept only for unRegister, so unRegister depends on register having run
		// first.
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(LICENSE_ACTION),this, false);
		paramHand = TriggerManager.register(new ColumnActionTriggerSelector(LICENSE_ACTION),this, false);		
	}

	public void unRegister() {
		TriggerManager.unregister(actHand);	
		TriggerManager.unregister(paramHand);	
	}

	/**
	 * Nothing is read from the tokenizer; the result carries null parameters.
	 */
	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer) {
		return new ColumnActionTriggerResult(null);
	}

	public RunMenuActionTriggerResult runMenuAction(String actionId, Object params, ModalParent mp, Window parentWindow, MenuAction menuaction) {
		// The window's own getResult is not consulted; the menu action reports RESULT_FALSE
		// whatever the user entered.
		LicenseWindow w = new LicenseWindow();
		w.runCenter(mp, parentWindow);
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}

}
