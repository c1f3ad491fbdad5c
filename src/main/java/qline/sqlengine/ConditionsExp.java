/*
 * Holds one field condition and tests a source record against it, reading the field named by ident
 * and comparing it through the given Compare.
 */
package qline.sqlengine;

import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.FinalRecord;

public class ConditionsExp
{
	public static final int SQLCONDITION_NONE = 0;
	public static final int SQLCONDITION_EQ = 1;
	public static final int SQLCONDITION_BETWEEN = 20;
	private String ident;
	private int func;
	private Array values = new Array();

	public ConditionsExp( String ident, int func, Array values )
	{
		this.ident = ident;
		this.func = func;
		this.values = values;
	}

	public boolean evaluate( FinalRecord sourceRec, Compare comp )
	{
		Object so = sourceRec.get( ident );
		// Only the EQ code is tested, against the element at index 1 of values; any other code,
		// BETWEEN included, returns false.
		if( func == SQLCONDITION_EQ )
		{
			if( comp.compare( so, values.get( 1 ) ) == 0 ) return true;
			else return false;
		}
		return false;
	}
}
