/*
 * Transaction bound to the node's shared connection. Only one made with fake false commits or
 * rolls back that connection; those from _openTransaction are fake, so their accept and refuse
 * return at once and the real transaction's commit or rollback covers their work. Tables it opens
 * are JDBC10UnpreparedTable.
 */
package qline.sql.comm.jdbc.jdbc10;

import java.sql.Connection;
import java.sql.SQLException;

import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.comm.SQLTransaction;
import qline.sql.statement.SQLQuery;

public class JDBC10Transaction extends SQLTransaction {

    protected Connection conn;
    protected JDBC10Node node;
    protected boolean fake;

    public JDBC10Transaction(JDBC10Node node, Connection conn, boolean fake) {
        this.conn = conn;
        this.node = node;
        this.fake = fake;
    }

    public BaseNode getBaseNode() {
        return node;
    }

    public Connection getConnection() {
        return conn;
    }

    public Table openTable(SQLQuery q) {
        return new JDBC10UnpreparedTable(this, q);
    }

    public Transaction _openTransaction() {
        return new JDBC10Transaction(node, conn, true);
    }

    public void _dispose() {
        // A transaction not yet closed is rolled back before the references are dropped; for a
        // fake one this does nothing.
        if (!closed) _refuseTransaction();
        conn = null;
        node = null;
    }

    public void _refuseTransaction() {
        if (fake == true) return;
        try {
            conn.rollback();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

    public void _acceptTransaction() {
        if (fake == true) return;
        try {
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new qline.sql.SQLException(e.getMessage());
        }
    }

}
