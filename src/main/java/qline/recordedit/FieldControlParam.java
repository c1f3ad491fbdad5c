/*
 * Param that stands in for a field control's param. Changes to the original param are mirrored
 * into this one through _outerChange. set writes to the original and then runs
 * innerChangeReaction.
 */
package qline.recordedit;

import qline.basics.MethodProc;
import qline.basics.Param;

public class FieldControlParam extends Param {

	protected Runnable outerChange;

	protected Param originalParam;

	protected Runnable innerChangeReaction;

	public FieldControlParam(Param originalParam, Runnable innerChangeReaction) {
		outerChange = new MethodProc(this, "_outerChange");
		this.originalParam = originalParam;
		this.innerChangeReaction = innerChangeReaction;
		originalParam.addChangeProc(outerChange);
	}

	public void _outerChange() {
		super.set(originalParam.get());
	}

	/**
	 * Does not call super.set. This param's own value changes only through _outerChange, which
	 * copies the original's value.
	 */
	public void set(Object o) {
		originalParam.set(o);
		signal();
	}

	protected void signal() {
		innerChangeReaction.run();
	}

}
