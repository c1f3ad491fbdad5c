/*
 * Hooks the export arranger into the trigger system. register subscribes one instance under the
 * same action id as both a menu-action plugin and a column-action plugin, and keeps both handles
 * so unRegister can remove them. Running the menu action opens an ExportWindow centered over the
 * window that invoked it.
 */
package qline.export;

import qline.basics.Param;
import qline.browser.BrowserWindow;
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

public class ExportTrigger implements RunMenuActionTriggerPlugin, ColumnActionTriggerPlugin, TriggerSet {

	public static final String EXPORT_TRIGGER_MENU_ACTION = "EXPORT_ARRANGER";
	private TriggerPluginHandle actHand;
	private TriggerPluginHandle parHand;
	
	public void register() {
		this.actHand = TriggerManager.register(new RunMenuActionTriggerSelector(ExportTrigger.EXPORT_TRIGGER_MENU_ACTION), this, false);
		this.parHand = TriggerManager.register(new ColumnActionTriggerSelector(ExportTrigger.EXPORT_TRIGGER_MENU_ACTION), this, false);
	}
	
	public void unRegister() {
		TriggerManager.unregister(this.actHand);
		TriggerManager.unregister(this.parHand);
	}
	
	public RunMenuActionTriggerResult runMenuAction(String actionId, Object params, ModalParent mp, Window parentWindow, MenuAction menuaction) {
		// The cast expects the menu action to be run from a BrowserWindow; any other window type
		// throws ClassCastException.
		BrowserWindow bw = (BrowserWindow)parentWindow;
		new Param();
		ExportWindow w = new ExportWindow(mp, bw);
		w.runCenter(mp, parentWindow);
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}
	
	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer) {
		// Reads nothing from the tokenizer and returns a result wrapping null, so the column
		// action carries no parameters.
		return new ColumnActionTriggerResult(null);
	}

}
