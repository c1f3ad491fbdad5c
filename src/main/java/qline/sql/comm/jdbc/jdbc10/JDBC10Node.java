/*
 * Opens and configures one JDBC connection for the node and hands it to transactions.
 * setConnectionProperties builds the URL and user/password properties, and openConnection uses
 * them, so it must run first. openConnection then prints and clears connection warnings and
 * applies transaction settings and the RunTime properties. createTransaction wraps the open
 * connection in a non-fake JDBC10Transaction, and dispose closes it and clears the field, after
 * which createTransaction throws.
 */
package qline.sql.comm.jdbc.jdbc10;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.database.NullServerFileCreator;
import qline.database.ServerFileCreator;
import qline.database.Transaction;
import qline.sql.comm.SQLNode;
import qline.sqlengine.SEPSQLQuery;
import qline.sqlengine.SQLQueryEngine;

/**
 * JDBC Basenode, predecessor of any JDBC node. Provides common functionality and support
 * for configuration, open/close connections, transactions and node properties.
 */
public class JDBC10Node extends SQLNode {
    public static final String PARAM_RECORD_ROOT = "JDBC10";

    private String url;
    private Properties props;
    private Connection conn;

    public JDBC10Node(ReadOnlyRecord params) {
        this(5, NullServerFileCreator.INSTANCE, params);
    }

    protected JDBC10Node(int basenode, ServerFileCreator sfc, ReadOnlyRecord params) {
        super(basenode, sfc, params);
    }

    protected void init(ReadOnlyRecord params) {
        // just to load the driver class
        String driverClass = params.getString("DriverClass");
        Basic.getClassInstance(driverClass);
    }

    protected void setConnectionProperties(ReadOnlyRecord params) {
        String user = params.getString("User");
        String password = params.getString("Password");
        String subprotocol = params.getString("Subprotocol");
        String subname = params.getString("Subname");

        props = new Properties();
        // A null user or password is left out rather than stored, since Properties, being a
        // Hashtable, throws NullPointerException on null values.
        if (user != null) props.put("user", user);
        if (password != null) props.put("password", password);
        // Subprotocol x and Subname y give jdbc:x:y; a missing parameter appears as the text null,
        // because StringBuilder appends a null String that way.
        url = new StringBuilder("jdbc:").append(subprotocol).append(":").append(subname).toString();
    }

    public void openConnection() {
        try {
            // A failure is printed and rethrown as the unchecked qline.sql.SQLException, which
            // carries only the message.
            conn = DriverManager.getConnection(url, props);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
        printWarnings(conn);
        setProperties(conn);
    }

    /**
     * Walks the warning chain and prints it to stderr, numbered (1), (2), (3) for three warnings,
     * then clears it so a later getWarnings does not report them again.
     */
    protected final void printWarnings(Connection conn) {
        try {
            SQLWarning war = conn.getWarnings();
            int lp = 1;
            while (war != null) {
                System.err.println(new StringBuilder().append("Connection warning (").append(lp).append("): ").append(war).toString());
                war = war.getNextWarning();
                lp++;
            }
            conn.clearWarnings();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    protected void setPropertiesOfTransaction(Connection conn) throws SQLException {
        DatabaseMetaData dbase = conn.getMetaData();
        // Manual commit is used only when the configured isolation level is supported. Otherwise
        // the connection is set to read-only, and to TRANSACTION_NONE where the driver accepts it.
        if (dbase.supportsTransactions() && dbase.supportsTransactionIsolationLevel(transIsolation)) {
            conn.setAutoCommit(false);
            conn.setTransactionIsolation(transIsolation);
        } else {
            try {
                conn.setTransactionIsolation(Connection.TRANSACTION_NONE);
            } catch (SQLException e) {
                // JDBC does not allow TRANSACTION_NONE here; many drivers reject it.
            }
            conn.setReadOnly(true);
        }
    }

    /**
     * Empty hook called with the shared statement after the connection-level settings; an
     * overriding class can issue statement-level transaction setup here.
     */
    protected void setPropertiesOfTransaction(Statement statement) throws SQLException {
    }

    protected String createStringProperty(String name, String value) {
        return "I don't know";
    }

    /**
     * Runs one statement per RunTime parameter with a non-null value, in field order, using SQL
     * from createStringProperty, so an override must return executable SQL; the first failure
     * stops the loop and reaches the caller.
     */
    private void setProperties(Statement statement) throws SQLException {
        ReadOnlyRecord params = PARAMS_HOLDER.getParamRecord("RunTime");
        ReadOnlyArray fields = params.getFields();
        int count = fields.getSize();
        for (int i = 0; i < count; i++) {
            String name = fields.getString(i);
            String value = params.getString(name);
            if (value != null) {
                String sql = createStringProperty(name, value);
                statement.executeUpdate(sql);
            }
        }
    }

    /**
     * Order matters: connection-level transaction settings first, then the statement hook, then
     * RunTime properties, all on one Statement; failures are printed and rethrown as
     * qline.sql.SQLException.
     */
    protected void setProperties(Connection conn) {
        Statement statement = null;
        try {
            setPropertiesOfTransaction(conn);
            statement = conn.createStatement();
            setPropertiesOfTransaction(statement);
            setProperties(statement);
            statement.close();
            // Nulling after the normal close keeps the finally block from closing the statement a
            // second time.
            statement = null;
        } catch (SQLException e) {
            System.out.println(statement);
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires an open connection, as conn is dereferenced unchecked; if close fails the exception
     * escapes before conn is cleared.
     */
    public void dispose() {
        try {
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
        conn = null;
    }

    public Transaction createTransaction() {
        // Transactions are made with fake false, so accepting or refusing them commits or rolls
        // back this shared connection.
        if (conn != null)
            return new JDBC10Transaction(this, conn, false);
        else
            throw new qline.sql.SQLException("No connection to server");
    }

    public SQLQueryEngine getSQLQueryEngine() {
        return new SEPSQLQuery();
    }
}
