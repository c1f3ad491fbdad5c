/*
 * Hooks the MZUEXPORT action into the trigger system. register adds a menu-run selector and a
 * column-action selector for that id, and keeps both handles so unRegister can remove them. When
 * the menu action runs, the params object is taken as an export id and handed to MzuTextExporter.
 */
package qline.misc;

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

public class MzuTextExporterTrigger implements RunMenuActionTriggerPlugin, ColumnActionTriggerPlugin, TriggerSet {
	private TriggerPluginHandle actHand;
	private TriggerPluginHandle parHand;
	
	public static final String MZUEXPORT_MENU_ACTION = "MZUEXPORT";
	
	public void register() {
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(MZUEXPORT_MENU_ACTION), this, false);
		parHand = TriggerManager.register(new ColumnActionTriggerSelector(MZUEXPORT_MENU_ACTION), this, false);
	}
	
	/**
	 * Must follow register; both handles are released together.
	 */
	public void unRegister() {
		TriggerManager.unregister(actHand);
		TriggerManager.unregister(parHand);
	}
	
	// --- ColumnActionTriggerPlugin interface implementation
	
	public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer) {
		// Wraps whatever testIdent reads from the column action's token stream.
		return new ColumnActionTriggerResult(tokenizer.testIdent());
	}
	
	// --- RunMenuActionTriggerPlugin interface implementation
	
	public RunMenuActionTriggerResult runMenuAction(String actionId, Object params,
			ModalParent mp, Window parentWindow, MenuAction menuaction) {
		
		// The cast throws ClassCastException if params is not a String; a null passes straight
		// through to runTextExporter.
		String exportID = (String)params;
		MzuTextExporter.runTextExporter(mp, exportID);
		return RunMenuActionTriggerResult.RESULT_TRUE;
	}

}
