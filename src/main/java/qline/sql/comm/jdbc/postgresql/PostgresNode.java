/*
 * Configures a JDBC 2.0 node for PostgreSQL. It builds a pooled data source from a parameter
 * record, turns session properties into SET statements, and hands out PostgresTransaction objects
 * over the node's connection, along with a PGSQLQuery engine.
 */
package qline.sql.comm.jdbc.postgresql;

import javax.sql.ConnectionPoolDataSource;

import org.postgresql.jdbc2.optional.ConnectionPool;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc20.JDBC20Node;
import qline.sql.vendor.postgresql.PostgresParamsHolder;
import qline.sql.vendor.postgresql.PostgresServerFileCreator;
import qline.sqlengine.PGSQLQuery;
import qline.sqlengine.SQLQueryEngine;

public class PostgresNode extends JDBC20Node {

	public static final String PARAM_RECORD_ROOT = "PostgreSQL";

	public PostgresNode(ReadOnlyRecord params) {
		super(3, new PostgresServerFileCreator(), params);
	}

	@Override
	protected final void initConstsFirst() {
		PARAMS_HOLDER = PostgresParamsHolder.INSTANCE;
	}

	@Override
	protected final ConnectionPoolDataSource createDataSource(
			ReadOnlyRecord params) {
		ConnectionPool source = new ConnectionPool();
		// The fallback values passed here are "localhost" and 5432; user, password and
		// databaseName are read with no fallback.
		source.setServerName(params.getString("serverName", "localhost"));
		source.setPortNumber(params.getInt("portNumber", 5432));
		source.setUser(params.getString("user"));
		source.setPassword(params.getString("password"));
		source.setDatabaseName(params.getString("databaseName"));
		return source;
	}

	@Override
	protected final String createStringProperty(String name, String value) {
		// For example, name "datestyle" and value "ISO" give "SET datestyle TO ISO"; the value is
		// appended exactly as given.
		return new StringBuilder("SET ").append(name).append(" TO ").append(
				value).toString();
	}

	@Override
	public Transaction createTransaction() {
		// Passes false as the fake flag, unlike the nested transactions made by
		// PostgresTransaction._openTransaction, which pass true.
		return new PostgresTransaction(this, getConnection(), false);
	}

	@Override
	public SQLQueryEngine getSQLQueryEngine() {
		return new PGSQLQuery();
	}

}
