/*
 * Sets up SQL Server connections through the jTDS driver. The constructor hands a new
 * MSServerFileCreator and the parameter record to the JDBC 2.0 base node. initConstsFirst selects
 * the Microsoft parameter holder, and createDataSource turns the record into a pooled jTDS data
 * source. Session properties become T-SQL SET statements, and each transaction wraps a connection
 * in an MSTransaction.
 */
package qline.sql.comm.jdbc.microsoft;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

import qline.basics.ReadOnlyRecord;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc20.JDBC20Node;
import qline.sql.vendor.microsoft.MSParamsHolder;
import qline.sql.vendor.microsoft.MSServerFileCreator;

public class MSNode extends JDBC20Node {
	
	public static final String PARAM_RECORD_ROOT = "Microsoft";
	
	public MSNode(ReadOnlyRecord params) {
		super(7, new MSServerFileCreator(), params);
	}

	@Override
	protected final void initConstsFirst() {
		// Points the shared PARAMS_HOLDER at the Microsoft parameter holder, so lookups made
		// through it use the Microsoft parameter set.
		PARAMS_HOLDER = MSParamsHolder.INSTANCE;
	}

	@Override
	protected final ConnectionPoolDataSource createDataSource(ReadOnlyRecord params) {
		String vendorName = params.getString("vendorName");
		// Only the value "jTDS" selects a driver; any other vendor name skips the block and ends
		// in the unsupported-vendor exception below.
		if (vendorName.equals("jTDS")) {
			JtdsDataSource ds = new JtdsDataSource();
			try {
				// Missing keys fall back to these defaults: server localhost, port 1433, TDS 8.0,
				// Unicode string parameters on, prepareSql 1, packet size 4096, login timeout 0
				// and named pipes off. User, password, database, charset, domain and instance use
				// the plain getters.
				ds.setServerName(params.getString("serverName", "localhost"));
				ds.setPortNumber(      params.getInt("portNumber", 1433)     );
				ds.setUser(            params.getString("user")                );
				ds.setPassword(        params.getString("password")            );
				ds.setDatabaseName(    params.getString("databaseName")        );
				
				ds.setTds(                           params.getString("tds", "8.0")                                 );
				ds.setCharset(                       params.getString("charset")                                     );
				ds.setDomain(                        params.getString("domain")                                      );
				ds.setInstance(                      params.getString("instance")                                    );
				ds.setSendStringParametersAsUnicode( params.getBoolean("sendStringParametersAsUnicode", true)        );
				ds.setPrepareSql(                    params.getInt("prepareSql", 1)                                 );
				ds.setPacketSize(                    params.getInt("packetSize", 4096)                              );
				((ConnectionPoolDataSource) ds).setLoginTimeout(params.getInt("loginTimeout", 0)                               );
				ds.setNamedPipe(                     params.getBoolean("namedPipe", false)                          );

			} catch (SQLException e) {
				// A setter failure is printed, then rethrown as the unchecked
				// qline.sql.SQLException, which carries only the original message.
				e.printStackTrace();
				throw new qline.sql.SQLException(e.getMessage());
			}
			return ds;
		}
		throw new qline.sql.SQLException("Unsupported JDBC driver vendor: " + vendorName);
	}

	@Override
	protected final String createStringProperty(String name, String value) {
		// Builds a T-SQL SET command with a space between name and value; for example, name
		// DATEFORMAT and value ymd give "SET DATEFORMAT ymd".
		return "SET "+name+" "+value;
	}

	@Override
	public Transaction createTransaction() {
		// Every call builds a new MSTransaction over the connection returned by getConnection.
		return new MSTransaction(this, getConnection());
	}
}
