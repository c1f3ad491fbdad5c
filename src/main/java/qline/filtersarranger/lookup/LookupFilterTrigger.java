/*
 * Hooks the LOOKUPFILTER action into both the menu-action and the column-action trigger selectors,
 * and when run opens a filters arranger over the current browser. The column-action side parses
 * the action's parameter record. The menu-action side reads the TAB entry from its params and
 * builds a MultiTableFieldManager from the browser's table definition and that named definition.
 * It then shows the window centered over the browser, flushing the browser before the engine is
 * built and refreshing it after the window call returns.
 */
package qline.filtersarranger.lookup;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ColumnActionTriggerSelector;
import qline.config.ConfigTableFieldACTION;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.filtersarranger.FiltersArrangerEngine;
import qline.filtersarranger.FiltersArrangerWindow;
import qline.filtersarranger.filter.TabFieldsManager;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.menu.RunMenuActionTriggerSelector;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;

public class LookupFilterTrigger
    implements
        ColumnActionTriggerPlugin,
        RunMenuActionTriggerPlugin,
        TriggerSet {
    /**
     * Handle returned by the run-menu registration; unRegister hands both handles back, so
     * register must have run first.
     */
    private TriggerPluginHandle actHand;
    private TriggerPluginHandle parHand;
    private static final String MENU_ACTION = "LOOKUPFILTER";
    private static final String DEFS_PARAMETER_PREFIX = "LookupFiltersArranger";

    @Override
    public void register() {
        actHand =
            TriggerManager.register(
                new RunMenuActionTriggerSelector(MENU_ACTION),
                this,
                false);
        parHand =
            TriggerManager.register(
                new ColumnActionTriggerSelector(MENU_ACTION),
                this,
                false);
    }

    @Override
    public void unRegister() {
        TriggerManager.unregister(actHand);
        TriggerManager.unregister(parHand);
    }

    @Override
    public ColumnActionTriggerResult readActionParams(
        String actionident,
        Tokenizer tokenizer) {
        // Parameters come back as a record wrapped in the result; runMenuAction casts its params
        // to ReadOnlyRecord and reads TAB from it.
        return new ColumnActionTriggerResult(
            ConfigTableFieldACTION.readRecordParams(tokenizer));
    }
    
    @Override
    public RunMenuActionTriggerResult runMenuAction(
        String actionId,
        Object params,
        ModalParent mp,
        Window parentWindow,
        MenuAction menuaction) {
        // The cast throws ClassCastException if the action is run from a window that is not a
        // BrowserWindow.
        BrowserWindow bw = (BrowserWindow) parentWindow;
        bw.flushAll();
        String defTabName = ((ReadOnlyRecord) params).getString("TAB");
        TabDefinitionBlock tabDef = bw.getTableSource().getTabDefinitionBlock();
        TabFieldsManager tfMan =
            new MultiTableFieldManager(tabDef, defTabName);
        FiltersArrangerEngine engine =
            new FiltersArrangerEngine(
                bw.getTableSource(),
                tfMan,
                DEFS_PARAMETER_PREFIX);
        FiltersArrangerWindow w = new FiltersArrangerWindow(engine);
        w.runCenter(mp, bw);
        bw.refreshAll();
        // Returns RESULT_FALSE on every path, whatever the filtering did.
        return RunMenuActionTriggerResult.RESULT_FALSE;
    }

}
