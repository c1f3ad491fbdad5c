/*
 * Describes one FROM table: its name, its alias and the field order it is opened by; the engines
 * read and replace this order before opening the table.
 */
package qline.sqlengine;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public class FromExp {
	private String ident;
	private String as;
	private Array order;

	public FromExp( String ident, String as ) {
		this.ident = ident;
		this.as = as;
		order = new Array();
		// Without an explicit order the table is read by ID alone.
		order.add( "ID" );
	}

	public FromExp( String ident, String as, ReadOnlyArray order ) {
		this.ident = ident;
		this.as = as;
		// The cast means the caller must pass an Array, not just any ReadOnlyArray.
		this.order = (Array)order;
	}

	public FromExp( String ident ) {
		this( ident, ident );
	}

	public String getAsIdent() {
		return as;
	}

	public String getIdent() {
		return ident;
	}

	public void setOrder( ReadOnlyArray order ) {
		this.order = new Array( order );
	}

	public ReadOnlyArray getOrder() {
		return order;
	}

	public String toString() {
		return ident + " as " + as + " order by " + order;
	}
}
