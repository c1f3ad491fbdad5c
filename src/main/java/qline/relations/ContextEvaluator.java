/*
 * An Evaluator that is given the Context it reads before evaluating.
 */
package qline.relations;

import qline.config.Evaluator;

public interface ContextEvaluator extends Evaluator
{
    public void setContext(Context ctx);
}
