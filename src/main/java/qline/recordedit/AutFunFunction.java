package qline.recordedit;

import qline.config.ConfigExpressionTree;

/**
 * All user defined AutFun functions should be implemented as classes implementing this interface.
 * 
 */
public interface AutFunFunction {

	/**
	 * Returns function identificator
	 * @return function identificator
	 */
	public String getId();
	
	/**
	 * Evaluates function.
	 * @param cet expression tree
	 * @param evaluator calling evaluator container
	 * @param editMode edit status
	 * @return result
	 */
	public Object eval(ConfigExpressionTree cet, AutFunEvaluator evaluator, int editMode);
}
