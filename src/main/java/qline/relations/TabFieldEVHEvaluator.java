/*
 * Evaluates config expression operators for tab field EVH expressions, reading from a
 * ParentRelationData chain and a Context. Unlike MacroEvaluator, a param node yields its stored
 * value itself. Current means the context's parent record, parent means the parent level's parent
 * record, and THISTAB yields the tab name.
 */
package qline.relations;

import qline.basics.ReadOnlyRecord;
import qline.config.ConfigExpressionTree;
import qline.config.TabDefinitionBlock;
import qline.config.Config;

public class TabFieldEVHEvaluator implements ContextEvaluator
{
    private Context context;
    private ParentRelationData pardata;
    private TabDefinitionBlock tabdef;


    public TabFieldEVHEvaluator(ParentRelationData pardata, TabDefinitionBlock tabdef)
    {
        this.pardata = pardata;
        this.tabdef = tabdef;
    }

    public void setContext(Context ctx)
    {
        this.context = ctx;
    }

    public Object evalTree(ConfigExpressionTree cet, Object result)
    {
        if (cet.getOperator() == Config.TREE_OPERATOR_PARAM)
        {
            return cet.getValue();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_PARENT)
        {
            // Requires a parent level with a context; at a level whose getParent() is null this
            // throws NullPointerException.
            return pardata.getParent().getContext().getParentRecord();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_CURRENT)
        {
            return context.getParentRecord();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_PARENT_FIELD)
        {
            return context.getFieldId();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_CAST)
        {
            return cet.getLeft().evalTree(this);
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_THISTAB)
        {
            return tabdef.getName();
        }
        else if (cet.getOperator() == Config.TREE_OPERATOR_VALUE)
        {
            // Unlike MacroEvaluator there is no default here, so a missing field gives null.
            ReadOnlyRecord r = (ReadOnlyRecord) cet.getLeft().evalTree(this);
            String field = (String) cet.getRight().evalTree(this);
            return r.get(field);
        }
        return result;
    }

}
