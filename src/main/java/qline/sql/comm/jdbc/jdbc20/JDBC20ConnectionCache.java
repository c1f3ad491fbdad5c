/*
 * Keeps a small pool of PooledConnections from a ConnectionPoolDataSource and listens to their
 * events. getConnection hands out the most recently freed connection or asks the source for a new
 * one, and tracks it as active. When a client closes its logical Connection, connectionClosed
 * moves the physical connection to the free list, or closes it if four are already free.
 * Connection errors close it outright, and close shuts every active and free connection.
 */
package qline.sql.comm.jdbc.jdbc20;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import qline.basics.Array;

public class JDBC20ConnectionCache implements ConnectionEventListener {

  private static final int MAX_FREE = 4;

  protected ConnectionPoolDataSource source;

  private Array freeArr = new Array();
  private Array activeArr = new Array();
  /**
   * Mirrors freeArr's size; getConnection pops from the end, so reuse is last-in, first-out.
   */
  private int freeCount = 0;

  public JDBC20ConnectionCache(ConnectionPoolDataSource source) {
    this.source = source;
  }

  public Connection getConnection() {
    try {
      PooledConnection pc;
      if(freeCount == 0) {
        pc = source.getPooledConnection();
        // The listener is added only when the connection is created; reused connections keep it.
        pc.addConnectionEventListener(this);
      } else pc = (PooledConnection) freeArr.remove(--freeCount);
      activeArr.add(pc);
      return pc.getConnection();
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  public void reusePooledConnection(PooledConnection pc) {
    activeArr.remove(pc);
    freeArr.add(pc);
    freeCount++;
  }

  public void closePooledConnection(PooledConnection pc) {
    activeArr.remove(pc);
    try {
      pc.removeConnectionEventListener(this);
      pc.close();
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  public void close() {
    try {
      for(int activeCount = activeArr.getSize(); activeCount-- > 0;)
        ((PooledConnection) activeArr.get(activeCount)).close();
      activeArr.setSize(0);
      for(; freeCount-- > 0;)
        ((PooledConnection) freeArr.get(freeCount)).close();
      freeArr.setSize(0);
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  public void connectionClosed(ConnectionEvent event) {
    PooledConnection pc = (PooledConnection) event.getSource();
    // With MAX_FREE at 4, a fifth returned connection is closed instead of kept.
    if(freeCount == MAX_FREE)
      closePooledConnection(pc);
    else
      reusePooledConnection(pc);
  }

  public void connectionErrorOccurred(ConnectionEvent event) {
    PooledConnection pc = (PooledConnection) event.getSource();
    closePooledConnection(pc);
  }

}
