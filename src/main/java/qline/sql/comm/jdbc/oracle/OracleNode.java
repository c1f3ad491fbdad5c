/*
 * Configures Oracle connections. createDataSource fills an OracleConnectionPoolDataSource from the
 * parameter record. Each transaction connection has auto-commit disabled and its isolation level
 * set by a SQL statement, session properties become ALTER SESSION commands, and createTransaction
 * starts a top-level OracleTransaction with no savepoint.
 */
package qline.sql.comm.jdbc.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.ConnectionPoolDataSource;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc20.JDBC20Node;
import qline.sql.vendor.oracle.OracleParamsHolder;
import qline.sql.vendor.oracle.OracleServerFileCreator;

public class OracleNode extends JDBC20Node {
	
	public static final String PARAM_RECORD_ROOT = "Oracle";
	
	public OracleNode(ReadOnlyRecord params) {
		super(6, new OracleServerFileCreator(), params);
	}

	@Override
	protected final void initConstsFirst() {
		PARAMS_HOLDER = OracleParamsHolder.INSTANCE;
	}

	@Override
	protected final ConnectionPoolDataSource createDataSource(ReadOnlyRecord params) {
		OracleConnectionPoolDataSource ds;
		try {
			ds = new OracleConnectionPoolDataSource();

			// Defaults apply when keys are missing: server localhost, port 1521 and driver type
			// thin; user, password and database use the plain getters.
			ds.setServerName(         params.getString("serverName", "localhost")    );
			ds.setPortNumber(         params.getInt("portNumber", 1521)             );
			ds.setUser(               params.getString("user")                      );
			ds.setPassword(           params.getString("password")                  );
			ds.setDatabaseName(       params.getString("databaseName")              );
			ds.setDriverType(         params.getString("driverType", "thin")        );

		} catch (SQLException e) {
			e.printStackTrace();
			throw new qline.sql.SQLException(e.getMessage());
		}
		return ds;
	}

	@Override
	protected final void setPropertiesOfTransaction(Connection conn) throws SQLException {
		// With auto-commit off, statements stay pending until OracleTransaction commits or rolls
		// back the connection.
		conn.setAutoCommit(false);
	}

	@Override
	protected final void setPropertiesOfTransaction(Statement statement) throws SQLException {
		String command = null;
		// Only read committed and serializable map to a command; any other level throws before a
		// statement runs.
		switch (transIsolation) {
			case Connection.TRANSACTION_READ_COMMITTED:
				command = "SET TRANSACTION ISOLATION LEVEL READ COMMITTED";
				break;
			case Connection.TRANSACTION_SERIALIZABLE:
				command = "SET TRANSACTION ISOLATION LEVEL SERIALIZABLE";
				break;
			default:
				throw new qline.sql.SQLException("Unsupported transaction isolation level: "+transIsolation);
		}
		statement.executeUpdate(command);
	}

	@Override
	protected final String createStringProperty(String name, String value) {
		// For example, NLS_DATE_FORMAT with value 'YYYY-MM-DD' yields "ALTER SESSION SET
		// NLS_DATE_FORMAT = 'YYYY-MM-DD'".
		return "ALTER SESSION SET "+name+" = "+value;
	}

	@Override
	public Transaction createTransaction() {
		// The cast requires getConnection to return an OracleConnection, and the null savepoint
		// marks the transaction as top-level.
		return new OracleTransaction(this, (OracleConnection) getConnection(), null);
	}
}
