/*
 * Hooks the QM_LABELS action into both the menu and the column-action trigger systems, reading its
 * parameters from configuration and opening a label printing window for the current browser table.
 */
package qline.labels;

import qline.application.WindowDataAction;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigTableFieldACTION;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.MenuActionPrintMark;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.DefaultTriggerSet;

public class LabelsTrigger extends DefaultTriggerSet implements
		ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin {

	public static final String LABELS_MENU_ACTION = "QM_LABELS";

	public static final String PRINT_NAME_PARAM = "PRINTNAME";

	@Override
	public void register() {
		addPlugin(new RunMenuActionTriggerSelector(LABELS_MENU_ACTION), this,
				false);
		addPlugin(new ColumnActionTriggerSelector(LABELS_MENU_ACTION), this,
				false);
	}

	/**
	 * Works only from a BrowserWindow. Without a PRINTNAME parameter, LabelsWindow opens with all
	 * params. With one, PrintFastWindow opens for that name directly. The AFTERACTION class is
	 * instantiated in both cases and handed to the window. RESULT_FALSE is returned on every path.
	 */
	public RunMenuActionTriggerResult runMenuAction(String actionId,
			Object record, ModalParent mp, Window parentWindow,
			MenuAction menuaction) {

		ReadOnlyRecord params=(ReadOnlyRecord)record;
		if (!(parentWindow instanceof BrowserWindow))
			return RunMenuActionTriggerResult.RESULT_FALSE;

		BrowserWindow bw = (BrowserWindow) parentWindow;

		WindowDataAction afterAction = (WindowDataAction) ConfigTableFieldACTION
				.createClassInstance(params.getString("AFTERACTION"));

		
		if (params.getFields().find(PRINT_NAME_PARAM)==-1) {
			LabelsWindow w = new LabelsWindow(bw.getTableSource(),
					params);
			w.setAfterAction(afterAction);
			w.runCenter(mp, bw);
		}
		else {
			PrintFastWindow dcw = new PrintFastWindow(
					params.getString(PRINT_NAME_PARAM),bw.getTableSource(),afterAction);
			dcw.runCenter(mp,bw);
		}

		return RunMenuActionTriggerResult.RESULT_FALSE;

	}

	/**
	 * Reads an identifier, a checked token of type 4 and a string into the record, repeating until
	 * a token of type 9, which is then consumed. A PRINTNAME entry tags the result with
	 * PRINT_MARK.
	 */
	public ColumnActionTriggerResult readActionParams(String actionident,
			Tokenizer leks) {
		Record par = new Record();

		while (leks.getType() != 9) {
			String ident = leks.testIdent();
			leks.test(4);
			par.put(ident, leks.testString());
		}

		leks.test(9);

		if (par.getFields().find(PRINT_NAME_PARAM)!=-1)
			return new ColumnActionTriggerResult(par,MenuActionPrintMark.PRINT_MARK);
		else
			return new ColumnActionTriggerResult(par);
	}

}
