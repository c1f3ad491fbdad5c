/*
 * Validates a record by evaluating a boolean config expression against it through a MacroEvaluator
 * bound to the given Context.
 */
package qline.relations;

import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;
import qline.config.ConfigExpressionTree;
import qline.database.BooleanRecordValidator;

public class BooleanConfigExpressionRecordValidator implements BooleanRecordValidator
{
    private ConfigExpressionTree okTree;
    private MacroEvaluator evaluator;
    private Context context;


    public BooleanConfigExpressionRecordValidator(ConfigExpressionTree okTree, Context context)
    {
        this.okTree = okTree;
        this.context = context;
        this.evaluator = new MacroEvaluator();
        evaluator.setContext(context);
    }

    public boolean validate(ReadOnlyRecord record)
    {
        // The record is written into the shared context and stays there after the call; the tree
        // must yield a non-null Boolean or the unboxing fails.
        context.setCurrentRecord(record);
        Boolean b = (Boolean) okTree.evalTree(evaluator);
        return b.booleanValue();
    }

    public FinalArray getNeededFields()
    {
        return null;
    }
}
