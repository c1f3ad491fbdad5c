/*
 * Manages Oracle transactions on one OracleConnection. A null savepoint marks a top-level
 * transaction, which commits or rolls back and then closes the connection. _openTransaction sets a
 * savepoint and returns a nested transaction that shares the same connection. Tables are opened
 * through OracleQuery and OracleTable.
 */
package qline.sql.comm.jdbc.oracle;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleSavepoint;

import qline.basics.ReadOnlyArray;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc10.JDBC10Node;
import qline.sql.comm.jdbc.jdbc20.JDBC20Transaction;
import qline.sql.statement.SQLQuery;
import qline.sql.statement.oracle.OracleQuery;

public class OracleTransaction extends JDBC20Transaction {
	
	/**
	 * The connection is kept with its Oracle type so savepoint calls can be made, and
	 * getConnection returns this field.
	 */
	private OracleConnection conn;
	private OracleSavepoint sp;
	
	public OracleTransaction(JDBC10Node node, OracleConnection conn, OracleSavepoint sp) {
		super(node, conn, false);
		this.conn = conn;
		this.sp = sp;
	}

	@Override
	public Connection getConnection() {
		return conn;
	}

	@Override
	public final Table __openTable(String tableName, ReadOnlyArray orderFields, ReadOnlyArray lookups, ReadOnlyArray fields) {
		return openTable(new OracleQuery(tableName, orderFields, lookups, fields));
	}

	@Override
	public Table openTable(SQLQuery q) {
		return new OracleTable(this, q);
	}

	@Override
	public final Transaction _openTransaction() {
		try {
			return new OracleTransaction(node, conn, conn.oracleSetSavepoint());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new qline.sql.SQLException(e.getMessage());
		}
	}

	@Override
	public final void _refuseTransaction() {
		try {
			if (sp == null) {
				conn.rollback();
				conn.close();
			} else {
				// A nested refusal rolls back only to its savepoint and leaves the shared
				// connection open for the outer transaction.
				conn.oracleRollback(sp);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new qline.sql.SQLException(e.getMessage());
		}
	}

	@Override
	public final void _acceptTransaction() {
		try {
			// Accepting a nested transaction does nothing, so its work is committed or undone
			// along with the outer transaction.
			if (sp == null) {
				conn.commit();
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new qline.sql.SQLException(e.getMessage());
		}
	}
}
