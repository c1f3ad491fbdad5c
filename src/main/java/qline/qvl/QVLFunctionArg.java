/*
 * Declaration point of a function parameter. It reports the parameter's type and, as its offset, a
 * Pair of TRUE and the parameter's position, which QVLExpressionTree passes to writePushVariable.
 */
package qline.qvl;

import qline.basics.Pair;

public class QVLFunctionArg implements QVLDeclarationPoint {

	private int func_id;
	private int type_id;
	private int var_id;
	private Pair declarationPoint;

	public QVLFunctionArg(int func_id,int type_id, int var_id,int count) {
		this.type_id = type_id;
		this.func_id = func_id;
		this.var_id = var_id;
		this.declarationPoint = new Pair(Boolean.TRUE,new Integer(count));
	}

	public int getDeclarationType() {
		return type_id;
	}

	public Pair getDeclarationOffset() {
		return declarationPoint;
	}

}
