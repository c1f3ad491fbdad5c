/*
 * Describes one select item: the source field, the name it gets in the destination row and a
 * function code. evaluate copies the source value into the destination row under that name and
 * returns it. For SUM and COUNT this is the raw value as well; SEPSQLQuery leaves the aggregation
 * to GroupTable, which receives the destination names.
 */
package qline.sqlengine;

import qline.basics.FinalRecord;
import qline.basics.Record;

public class SelectExp {
	public static final int SQLFUNCTION_NONE = 0;
	public static final int SQLFUNCTION_SUM = 1;
	public static final int SQLFUNCTION_COUNT = 2;
	private static final Record funcRec = new Record();
	private String destIdent;
	private String ident;
	private int SQLfunc;

	public SelectExp( int SQLfunc, String ident, String destIdent ) {
		this.destIdent = destIdent;
		this.ident = ident;
		this.SQLfunc = SQLfunc;
	}

	/**
	 * A plain field whose destination name is its own name.
	 */
	public SelectExp( String ident ) {
		this( SQLFUNCTION_NONE, ident, ident );
	}

	public String getDestIdent() {
		return destIdent;

	}

	public String getIdent() {
		return ident;
	}

	public Object evaluate( FinalRecord sourceRec, Record destRec ) {
		Object so = sourceRec.get( ident );
		if( SQLfunc == SQLFUNCTION_NONE ) {
			destRec.put( destIdent, so );
			return so;
		} else if( SQLfunc == SQLFUNCTION_SUM ) {
			destRec.put( destIdent, so );
			return so;
		} else if( SQLfunc == SQLFUNCTION_COUNT ) {
			destRec.put( destIdent, so );
			return so;
		}
		// An unknown function code writes nothing and returns null.
		return null;
	}

	public String toString() {
		return ident + " as " + destIdent + " func=" + SQLfunc;
	}
}
