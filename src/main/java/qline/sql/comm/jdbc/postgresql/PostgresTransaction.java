/*
 * Opens PostgreSQL tables within a JDBC 2.0 transaction: a table request becomes a PostgresQuery,
 * and every query is opened as a PostgresTable bound to this transaction.
 */
package qline.sql.comm.jdbc.postgresql;

import java.sql.Connection;

import qline.basics.ReadOnlyArray;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc10.JDBC10Node;
import qline.sql.comm.jdbc.jdbc20.JDBC20Transaction;
import qline.sql.statement.SQLQuery;
import qline.sql.statement.postgresql.PostgresQuery;

public class PostgresTransaction extends JDBC20Transaction {

	public PostgresTransaction(JDBC10Node node, Connection conn, boolean fake) {
		super(node, conn, fake);
	}

	@Override
	public final Table __openTable(String tableName, ReadOnlyArray orderFields,
			ReadOnlyArray lookups, ReadOnlyArray fields) {
		// Delegates to openTable, so both entry points yield a PostgresTable.
		return openTable(new PostgresQuery(
				tableName, orderFields, lookups, fields));
	}

	@Override
	public Table openTable(SQLQuery q) {
		return new PostgresTable(this, q);
	}

	@Override
	public Transaction _openTransaction() {
		// The nested transaction shares this node and connection and is marked fake with true.
		return new PostgresTransaction(node, conn, true);
	}

}
