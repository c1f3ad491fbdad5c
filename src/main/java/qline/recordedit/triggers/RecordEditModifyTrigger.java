/*
 * Runs the MODIFY menu action on a temporary browser. TAB names the tab definition, ORDER picks
 * the sort order, and every other parameter is an expression whose value becomes a search key.
 * runMenuAction roots the browser and calls setOrder, then findPosition, to place its table on the
 * matching record or at EOF. It then hands the browser to a ModifyBrowserAction. readActionParams
 * serves the column-action side.
 */
package qline.recordedit.triggers;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunObject;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.browser.BrowserWindow;
import qline.browser.action.BrowserWindowAction;
import qline.browser.action.standard.ModifyBrowserAction;
import qline.config.BasicTokenizer;
import qline.config.ColumnActionTriggerPlugin;
import qline.config.ColumnActionTriggerResult;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigTableFieldACTION;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.menu.MenuAction;
import qline.menu.RunMenuActionTriggerPlugin;
import qline.menu.RunMenuActionTriggerResult;
import qline.qwindows.engine.Window;
import qline.recordedit.AutFunBuilder;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.ModalParent;
import qline.recordedit.RecordEditWindow;

public class RecordEditModifyTrigger implements ColumnActionTriggerPlugin, RunMenuActionTriggerPlugin
{
    private ModalParent mp;
    private Window parent;

    public RunMenuActionTriggerResult runMenuAction(String actionId, Object params, ModalParent mp, Window parentWindow, MenuAction menuaction)
    {
        this.mp = mp;
        this.parent = parentWindow;
        // The params object must be a ReadOnlyRecord; any other type fails here with
        // ClassCastException.
        ReadOnlyRecord param = (ReadOnlyRecord) params;
        String tabName = param.getString("TAB");
        TabDefinitionBlock tab = Application.app.getTabDefinitionBlock(tabName);
        if (tab == null)
            Basic.error("Unknown Browser:" + tabName);
        BrowserTabDefBlock btdf = new BrowserTabDefBlock(tab);
        BrowserWindow bw = new BrowserWindow(btdf, null);
        // The browser is set to save no config and is rooted here; the finally block removes the
        // rooting even when the action throws.
        bw.setSaveConfig("NONE");
        bw._doRootSet();
        try
        {
            setOrder(bw, tabName, param.getString("ORDER"));
            findPosition(bw, param);
            // Modal children of the browser attach to the menu action's owner window, or to its
            // parent window when there is no owner.
            Window window = menuaction.getOwner();
            if (window == null)
                window = menuaction.getParentWindow();
            bw.setChildrenModalParent(window);
            BrowserWindowAction action = new ModifyBrowserAction();
            action.setBrowserWindow(bw);
            action.run();
        }
        finally
        {
            bw._doRootRemove();
        }
        // Every path that returns normally gives RESULT_FALSE.
        return RunMenuActionTriggerResult.RESULT_FALSE;
    }

    private void setOrder(BrowserWindow bw, String tabName, String orderName)
    {
        ReadOnlyArray order = Application.app.getConfigHolder().getOrdersHolder().getTabOrderFields(tabName, orderName);
        bw.getTableSource().setCurrentOrder(order);
    }

    private void findPosition(BrowserWindow bw, ReadOnlyRecord param)
    {
        Array fields0 = new Array();
        ReadOnlyArray fields = param.getFields();
        Array ids = new Array();
        Record trees = new Record();
        for (int i = 0; i < fields.getSize(); i++)
        {
            String id = fields.getString(i);
            // TAB and ORDER configure the browser and are not keys; e.g. params {TAB, ORDER, A, B}
            // yield ids [A, B].
            if (id.equals("TAB") || id.equals("ORDER"))
                continue;
            Tokenizer tok = new BasicTokenizer(param.getString(id));
            ConfigExpressionTree et = ConfigExpressionTree.buildExpressionTree(tok, new AutFunBuilder());
            AutFunTree tree = new AutFunTree(et);
            ids.add(id);
            trees.put(id, tree);
        }
        // Keys are evaluated against FinalRecord.ZERO with no parent block, so each evaluator is
        // built from the tab definition alone.
        ReadOnlyRecord rec = evaluateNarrowParams(ids, trees, bw.getBrowserTabDefBlock().getTabDefinitionBlock(), FinalRecord.ZERO,
                null);
        // If no record matches the key record, the table is moved to EOF.
        if (bw.getTable().search(rec) == false)
            bw.getTable().setEof();
    }

    private ReadOnlyRecord evaluateNarrowParams(ReadOnlyArray arr, ReadOnlyRecord recTree, TabDefinitionBlock tab,
            ReadOnlyRecord record, RecordEditTabDefBlock parentrtdb)
    {
        Record ret = new Record();
        for (int i = 0; i < arr.getSize(); i++)
        {
            AutFunTree tree = (AutFunTree) recTree.get(arr.getString(i));
            AutFunEvaluator auteval;
            // A fresh evaluator is built for each entry; with a parent block it evaluates in
            // insert edit status, otherwise against the tab definition.
            if (parentrtdb == null)
                auteval = new AutFunEvaluator(tab, record);
            else
                auteval = new AutFunEvaluator(parentrtdb, record, RecordEditWindow.EDIT_STATUS_INSERT);
            Object value = tree.evalTree(auteval);
            // AutFunObject results are unwrapped into a plain parameter value before being stored
            // under the same id.
            if (value instanceof AutFunObject)
            {
                value = ((AutFunObject) value).getObjectForParam();
            }
            ret.put(arr.getString(i), value);
        }
        return ret;
    }

    public ColumnActionTriggerResult readActionParams(String actionident, Tokenizer tokenizer)
    {
        return new ColumnActionTriggerResult(ConfigTableFieldACTION.readRecordParams(tokenizer));
    }
}
