/*
 * Single-method interface that evaluates a config expression tree for an identifier.
 */
package qline.config;

public interface Evaluator {

	Object evalTree(ConfigExpressionTree tree, Object identifier);
}
