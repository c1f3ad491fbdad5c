/*
 * Opens SQL Server tables and nested transactions on the node's connection. Table requests are
 * built as MSQuery objects and wrapped in MSTable. _openTransaction creates a second MSTransaction
 * over the same node and connection, passing true where the public constructor passes false.
 */
package qline.sql.comm.jdbc.microsoft;

import java.sql.Connection;

import qline.basics.ReadOnlyArray;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc10.JDBC10Node;
import qline.sql.comm.jdbc.jdbc20.JDBC20Transaction;
import qline.sql.statement.SQLQuery;
import qline.sql.statement.microsoft.MSQuery;

public class MSTransaction extends JDBC20Transaction {

	public MSTransaction(JDBC10Node node, Connection conn) {
		super(node, conn, false);
	}

	private MSTransaction(JDBC10Node node, Connection conn, boolean fake) {
		super(node, conn, fake);
	}

	@Override
	public final Table __openTable(String tableName, ReadOnlyArray orderFields, ReadOnlyArray lookups, ReadOnlyArray fields) {
		return openTable(new MSQuery(tableName, orderFields, lookups, fields));
	}

	@Override
	public Table openTable(SQLQuery q) {
		return new MSTable(this, q);
	}

	@Override
	public Transaction _openTransaction() {
		return new MSTransaction(node, conn, true);
	}
}
