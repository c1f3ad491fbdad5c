/*
 * Checks an expression tree's type, taking an int parameter and returning an int result.
 */
package qline.config;

public interface TypeChecker
{
    public int doCheckType(ConfigExpressionTree tree, int computeParams);
}
