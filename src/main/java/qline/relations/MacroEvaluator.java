/*
 * Evaluates the context-dependent operators of a config expression tree against a Context: params,
 * parent and current records, field id, today's date and field lookups. Any other operator gets
 * back the result passed in, unchanged.
 */
package qline.relations;

import qline.basics.Date;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigExpressionTree;
import qline.config.Config;

public class MacroEvaluator implements ContextEvaluator
{
    private Context context;

    public MacroEvaluator()
    {
    }

    public MacroEvaluator(Context ctx)
    {
        this.context = ctx;
    }

    public void setContext(Context ctx)
    {
        this.context = ctx;
    }

    public Object evalTree(ConfigExpressionTree cet, Object result)
    {
        // The param node holds an Integer index into the context params; a context must be set
        // before such nodes are evaluated.
        if (cet.getOperator() == Config.TREE_OPERATOR_PARAM)
        {
            int pos = ((Integer) cet.getValue()).intValue();
            return context.getParams().get(pos);
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_PARENT)
        {
            return context.getParentRecord();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_CURRENT)
        {
            return context.getCurrentRecord();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_PARENT_FIELD)
        {
            return context.getFieldId();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_CURRENT_DATE)
        {
            // The current date is returned as its day number, boxed in a Long.
            return new Long(Date.getCurrent().getDayNumber());
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_CAST)
        {
            return cet.getLeft().evalTree(this);
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_VALUE)
        {
            // Left yields the record and right the field name; an optional if-tree supplies a
            // default, and it is evaluated even when the field has a value.
            ReadOnlyRecord r = (ReadOnlyRecord) cet.getLeft().evalTree(this);
            String field = (String) cet.getRight().evalTree(this);
            Object defval = null;
            if (cet.getIfTree() != null)
                defval = cet.getIfTree().evalTree(this);
            Object obj = r.get(field);
            if (obj == null)
                obj = defval;
            return obj;
        }
        return result;
    }

    /**
     * @return Returns the context.
     */
    public Context getContext()
    {
        return context;
    }

}
