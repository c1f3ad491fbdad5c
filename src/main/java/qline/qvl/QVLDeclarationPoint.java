package qline.qvl;

import qline.basics.Pair;

/**
 * A place where a variable is declared: a declaration statement or a function argument. Variable
 * uses are bound to it by BindParams and read their type and stack slot from it.
 */
public interface QVLDeclarationPoint {

	/**
	 * Type code of the declared variable.
	 */
	public int getDeclarationType();

	/**
	 * Pair(Boolean islocal, Integer offset): a local offset counts from the frame base R0, a
	 * global one from the bottom of the stack. Valid only once code for the declaration has been
	 * generated.
	 */
	public Pair getDeclarationOffset();

}
