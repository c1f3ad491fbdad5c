/*
 * Registers the QHELP action for the menu-action and column-action selectors, keeping both handles
 * in the inherited trigger set. When the menu action runs, it opens the help window.
 */
package qline.help;

import qline.basics.Record;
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
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

public class HelpTrigger
    extends DefaultTriggerSet
    implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin {
    private static final String HELP_MENU_ACTION = "QHELP";

    @Override
    public void register() {
        addHandle(
            TriggerManager.register(
                new RunMenuActionTriggerSelector(HELP_MENU_ACTION),
                this,
                false));
        addHandle(
            TriggerManager.register(
                new ColumnActionTriggerSelector(HELP_MENU_ACTION),
                this,
                false));
    }

    public RunMenuActionTriggerResult runMenuAction(
        String actionId,
        Object par,
        ModalParent mp,
        Window parentWindow,
        MenuAction menuaction) {
        // Opens a new HelpWindow centered over the parent and always returns RESULT_FALSE.
        new HelpWindow("QHelpWindow").runCenter(mp, parentWindow);
        return RunMenuActionTriggerResult.RESULT_FALSE;
    }

    public ColumnActionTriggerResult readActionParams(
        String actionident,
        Tokenizer leks) {
        Record par = new Record();
        // Reads entries into the record until the current token has type 9, then consumes that
        // token. Each entry is an identifier, a type-4 token and a string, and zero entries give
        // an empty record.
        while (leks.getType() != 9) {
            String ident = leks.testIdent();
            leks.test(4);
            par.put(ident, leks.testString());
        }
        leks.test(9);
        return new ColumnActionTriggerResult(par);
    }
}//end class
