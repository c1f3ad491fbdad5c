/*
 * Connects through a JDBC20ConnectionCache built over a subclass-supplied ConnectionPoolDataSource
 * instead of opening its own connection, so init and openConnection do nothing.
 * setConnectionProperties creates the cache, and each transaction checks out its own pooled
 * connection with the node's properties applied.
 */
package qline.sql.comm.jdbc.jdbc20;

import java.sql.Connection;

import javax.sql.ConnectionPoolDataSource;

import qline.basics.ReadOnlyRecord;
import qline.database.ServerFileCreator;
import qline.database.Transaction;
import qline.sql.comm.jdbc.jdbc10.JDBC10Node;

public abstract class JDBC20Node extends JDBC10Node {

  protected JDBC20ConnectionCache cache;

  abstract protected ConnectionPoolDataSource createDataSource(ReadOnlyRecord params);

  protected JDBC20Node(int basenode, ServerFileCreator sfc, ReadOnlyRecord params) {
    super(basenode,sfc, params);
  }

  final protected void init(ReadOnlyRecord params) {
  }

  final protected void setConnectionProperties(ReadOnlyRecord params) {
    ConnectionPoolDataSource source = createDataSource(params);
    cache = new JDBC20ConnectionCache(source);
  }

  final public void openConnection() {
  }

  public void dispose() {
    cache.close();
  }

  protected final Connection getConnection() {
    Connection conn = cache.getConnection();
    // Properties are applied on every checkout because the connection may be a reused one from the
    // cache.
    setProperties(conn);
    return conn;
  }

  public Transaction createTransaction() {
    // false marks a real transaction, which commits or rolls back and then closes the connection.
    return new JDBC20Transaction(this, getConnection(), false);
  }

}
