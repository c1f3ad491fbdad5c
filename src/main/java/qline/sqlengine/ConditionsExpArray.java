/*
 * Typed wrapper over an Array of ConditionsExp; add accepts only ConditionsExp, so the cast in get
 * always matches.
 */
package qline.sqlengine;

import qline.basics.Array;

public class ConditionsExpArray {
	private Array condArray = new Array();

	public ConditionsExpArray() {
	}

	public int add( ConditionsExp sel ) {
		return condArray.add( sel );
	}

	public ConditionsExp get( int index ) {
		return (ConditionsExp)condArray.get( index );
	}

	public int getSize() {
		return condArray.getSize();
	}
}
