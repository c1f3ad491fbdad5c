/*
 * Wraps a mutable Array for script code. It converts AutFunLong indexes and sizes to and from int,
 * and sorts either by string order or by an EO_Compare's field list.
 */
package qline.qvl.eo;

import qline.basics.Array;
import qline.basics.AutFunLong;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.StringCompare;
import qline.thtml.THTMLEvaluator;

public class EO_Array {
	/**
	 * Starts empty. setArray swaps in the caller's array by reference, so later adds, puts and
	 * sorts act on that same instance.
	 */
	private Array arr = new Array();

	public void setArray(Array arr) {
		this.arr = arr;
	}

	public void qtg_add(Object obj) {
		arr.add(obj);
	}

	public void qtg_put(AutFunLong index, Object obj) {
		arr.put(index.intValue(), obj);
	}

	public AutFunLong qtg_find(Object obj) {
		return new AutFunLong(arr.find(obj));
	}

	public void qtg_stringSort() {
		arr.sort(StringCompare.JAVAINSTANCE);
	}

	public Object qtg_get(AutFunLong index) {
		return arr.get(index.intValue());
	}

	public AutFunLong qtg_getSize() {
		return new AutFunLong(arr.getSize());
	}
	
	public FinalArray getFinalArray() {
		return arr.makeFinal();
	}
	
	public static final FinalArray unpackArray(ReadOnlyArray arr) {
		return THTMLEvaluator.unwrapArray(arr).makeFinal();
	}
	
	public void qtg_sort(EO_Compare compare) {
		arr.sort(compare.getObjectCompare());
	}
}
