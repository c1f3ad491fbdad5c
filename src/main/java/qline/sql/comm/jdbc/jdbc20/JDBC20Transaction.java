/*
 * Runs one transaction on a single pooled connection and opens its tables as
 * JDBC10UnpreparedTable. Nested transactions share the connection but are marked fake. Only the
 * outer one rolls back or commits and then closes the connection, and that close hands the
 * connection back to JDBC20ConnectionCache.
 */
package qline.sql.comm.jdbc.jdbc20;

import java.sql.Connection;
import java.sql.SQLException;

import qline.database.Table;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc10.JDBC10Node;
import qline.sql.comm.jdbc.jdbc10.JDBC10Transaction;
import qline.sql.comm.jdbc.jdbc10.JDBC10UnpreparedTable;
import qline.sql.statement.SQLQuery;

public class JDBC20Transaction extends JDBC10Transaction {

  public JDBC20Transaction(JDBC10Node node, Connection conn, boolean fake) {
    super(node, conn, fake);
  }

  public Table openTable(SQLQuery q) {
    return new JDBC10UnpreparedTable(this, q);
  }

  public Transaction _openTransaction() {
    return new JDBC20Transaction(node, conn, true);
  }

  public void _refuseTransaction() {
    // A fake nested transaction leaves the shared connection for the outer transaction to finish.
    if(fake) return;
    try {
      conn.rollback();
      // Closing the logical connection fires connectionClosed on the cache, which frees or closes
      // the physical connection.
      conn.close();
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  public void _acceptTransaction() {
    if(fake) return;
    try {
      conn.commit();
      conn.close();
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

}
