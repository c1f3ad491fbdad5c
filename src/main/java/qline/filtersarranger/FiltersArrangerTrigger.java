/*
 * Hooks the filters arranger into the trigger system under the FILTERS_ARRANGER id, both as a menu
 * action and as a column action. The handles saved by register are the ones unRegister releases,
 * so the two calls must be paired. When the menu action fires over a BrowserWindow, it builds an
 * engine for that browser's table source and opens the arranger window centred on the parent.
 */
package qline.filtersarranger;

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

public class FiltersArrangerTrigger implements ColumnActionTriggerPlugin,
		RunMenuActionTriggerPlugin, TriggerSet {

	private TriggerPluginHandle actHand;
	private TriggerPluginHandle parHand;

	public final static String FILTERS_ARRANGER_MENU_ACTION = "FILTERS_ARRANGER";
	
	public void register() {
		actHand = TriggerManager.register(new RunMenuActionTriggerSelector(
				FILTERS_ARRANGER_MENU_ACTION), this, false);
		parHand = TriggerManager.register(new ColumnActionTriggerSelector(
				FILTERS_ARRANGER_MENU_ACTION), this, false);
	}

	public void unRegister() {
		TriggerManager.unregister(actHand);
		TriggerManager.unregister(parHand);
	}

	/**
	 * A parent that is not a BrowserWindow is ignored. Both paths return RESULT_FALSE.
	 */
	public RunMenuActionTriggerResult runMenuAction(String actionId,
			Object params, ModalParent mp, Window parentWindow,
			MenuAction menuaction) {
		if(!(parentWindow instanceof BrowserWindow))
			return RunMenuActionTriggerResult.RESULT_FALSE;
		BrowserWindow bw = (BrowserWindow) parentWindow;
		bw.getTableSource().getTabDefinitionBlock();
		FiltersArrangerEngine engine = new FiltersArrangerEngine(bw.getTableSource());
		FiltersArrangerWindow w = new FiltersArrangerWindow(engine);
		w.runCenter(mp,parentWindow);
		return RunMenuActionTriggerResult.RESULT_FALSE;
	}

	/**
	 * Reads nothing from the tokenizer and returns a result carrying null.
	 */
	public ColumnActionTriggerResult readActionParams(String actionident,
			Tokenizer tokenizer) {
		return new ColumnActionTriggerResult(null);
	}
}
