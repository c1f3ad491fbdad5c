/*
 * Resolves one relation definition into a database lookup. run evaluates the base, key and search
 * trees with a MacroEvaluator on the shared Context. It then opens the rights-filtered base table,
 * reversed when the block asks, and searches by the key prefix until the optional ok tree accepts
 * a record. A caller's transaction is reused and left open; otherwise one is created and disposed
 * per call. In const-table mode the opened table is cached between calls; recurrentDelete relies
 * on this.
 */
package qline.relations;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserTabDefBlock;
import qline.config.ConfigExpressionTree;
import qline.config.ConfigHolder;
import qline.config.RelationDefinitionBlock;
import qline.config.TabDefinitionBlock;
import qline.database.ReverseOrderTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.recordedit.RecordEditTabDefBlock;
import qline.tablerights.TableRightsEngine;

public class RelationRunner
{
    private RelationDefinitionBlock block;
    private Context context;
    private ConfigHolder holder;
    private Transaction trans;
    private Table constTable;
    private boolean isConstTable;
    private ReadOnlyArray keyFields;
    private ReadOnlyArray searchFields;

    public RelationRunner(Context context, RelationDefinitionBlock block, ConfigHolder holder)
    {
        this.holder = holder;
        this.block = block;
        this.context = context;
        this.trans = null;
        this.constTable = null;
        this.isConstTable = false;
    }

    public void setTransaction(Transaction t)
    {
        this.trans = t;
    }

    public void setContext(Context c)
    {
        this.context = c;
    }

    public void setIsConstTable(boolean isConstTable)
    {
        this.isConstTable = isConstTable;
        // Leaving const mode disposes any cached table, so the next run opens a fresh one.
        if (isConstTable == false)
            clearConstTable();
    }

    public void clearConstTable()
    {
        if (constTable == null)
            return;
        constTable.dispose();
        constTable = null;
    }

    public Record getForeignClearRec()
    {
        ConfigExpressionTree cet = block.getBaseTree();
        MacroEvaluator eval = new MacroEvaluator();
        eval.setContext(context);
        // The base tree must evaluate to a tab definition name; the result is an empty record
        // created by that tab definition.
        String base = (String) cet.evalTree(eval);
        TabDefinitionBlock tab = holder.getTabHolder().getTabDefinitionBlock(base);
        return tab.createEmptyRec();
    }

    public ReadOnlyRecord run()
    {
        return run(false);
    }

    public ReadOnlyRecord run(boolean isSoft)
    {
        ConfigExpressionTree cet = block.getBaseTree();
        MacroEvaluator eval = new MacroEvaluator();
        eval.setContext(context);
        String base = (String) cet.evalTree(eval);
        TabDefinitionBlock tab = holder.getTabHolder().getTabDefinitionBlock(base);
        if (tab == null)
            Basic.error("Unknown table name:" + base);
        // From here on, base holds the tab's base table name, used to pick the transaction and
        // open the table.
        base = tab.getBaseTableName();
        keyFields = block.evalSizedArray(block.getKeyTreeArr(), eval);
        searchFields = block.evalSizedArray(block.getSearchTreeArr(), eval);
        Record rec = new Record();
        // Key i is paired with search value i for each i below the search count; e.g. keys [A, B,
        // C] with values [10, 20] give {A:10, B:20} and a two-field prefix search.
        for (int i = 0; i < searchFields.getSize(); i++)
        {
            rec.put(keyFields.getString(i), searchFields.get(i));
        }
        Transaction tr = trans;
        if (tr == null)
            tr = Application.app.getBaseTabDefBlock(base).getBaseNode().createTransaction();
        Table t;
        // In const mode with a caller transaction the cached table is reused across calls, still
        // positioned where the last search left it.
        if (isConstTable && constTable != null)
            t = constTable;
        else
        {
            // The table is opened on the key fields and wrapped by the rights engine before any
            // optional reversal.
            t = tr.openTable(base, keyFields);
            TableRightsEngine tre = new TableRightsEngine();
            t = tre.getRightsTable(t, base, 0);
            if (block.getReverse() != null)
                t = new ReverseOrderTable(t);
            if (isConstTable && trans != null)
                this.constTable = t;
        }
        ReadOnlyRecord result = null;
        t.search(rec, searchFields.getSize());
        ConfigExpressionTree okTree = block.getOkTree();
        FinalRecord current = null;
        if (t.isCurrent())
            current = t.get();
        // Records are scanned while they match the prefix. With no ok tree the first match wins;
        // otherwise each candidate is set as the context's current record, and a rejected one
        // advances the table.
        while (result == null && t.isCurrent() && t.compare(rec, current, searchFields.getSize()) == 0)
        {
            result = current;
            if (okTree != null)
            {
                context.setCurrentRecord(result);
                boolean ok = ((Boolean) okTree.evalTree(eval)).booleanValue();
                if (ok == false)
                {
                    result = null;
                    t.next();
                    if (t.isCurrent())
                        current = t.get();
                }
            }
        }
        // A cached const table stays open; a table opened just for this call is disposed, and so
        // is a transaction created here.
        if (t != constTable)
            t.dispose();
        if (trans == null)
            tr.dispose();
        // Soft mode returns the last record read, which need not have passed the ok tree or
        // matched the key.
        if (isSoft)
            return current;
        return result;
    }

    public void recurrentDelete()
    {
        ConfigExpressionTree cet = block.getBaseTree();
        MacroEvaluator eval = new MacroEvaluator();
        eval.setContext(context);
        String delBlockKey = (String) cet.evalTree(eval);
        TabDefinitionBlock delBlock = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(delBlockKey);
        RecordEditTabDefBlock recTabDef = new BrowserTabDefBlock(delBlock).getRecordEditBlock(Application.app.getConfigHolder());
        // A transaction is created only when none was set; it is accepted and cleared at the end,
        // while a caller's transaction is left open.
        boolean wastrans = trans != null;
        if (!wastrans)
            trans = Application.app.getBaseTabDefBlock(delBlock.getBaseTableName()).getBaseNode().createTransaction();
        recTabDef.setTransaction(trans);
        boolean wasconstTable = isConstTable;
        // Const mode keeps the table positioned on the found record, so constTable.delete acts on
        // it; each run then finds the next match until none remains.
        setIsConstTable(true);
        ReadOnlyRecord foundRec = run();
        while (foundRec != null)
        {
            recTabDef.delAllHists(foundRec);
            constTable.delete();
            foundRec = run();
        }
        if (!wasconstTable)
            setIsConstTable(false);
        if (!wastrans)
        {
            trans.acceptTransaction();
            trans = null;
        }
    }

    public ReadOnlyArray getKeyFields()
    {
        return keyFields;
    }

    public ReadOnlyArray getSearchFields()
    {
        return searchFields;
    }

    public void dispose()
    {
        clearConstTable();
    }
}
