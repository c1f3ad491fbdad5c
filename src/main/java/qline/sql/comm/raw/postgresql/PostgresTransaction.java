/*
 * Runs a transaction on a PostgreSQL connection, with nesting handled by the connection's
 * transaction level. The constructor begins a transaction and registers itself on the connection;
 * when that raises the level above 1, the transaction is marked fake. Accept commits, while refuse
 * and dispose roll back. Only a non-fake transaction marks the connection free, and the closed
 * flag limits each transaction to a single commit or rollback.
 */
package qline.sql.comm.raw.postgresql;

import qline.basics.ReadOnlyArray;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;
import qline.sql.comm.SQLTransaction;
import qline.sql.statement.SQLQuery;
import qline.sql.statement.postgresql.PostgresQuery;

public class PostgresTransaction
  extends SQLTransaction
{
	PostgresConnection conn;
	PostgresNode pnode;
	boolean fake;
	
	/**
	 * Shared by all instances; it supplies the default names "0", "1", and so on.
	 */
	static int nr = 0;
	String name;
	
	public PostgresTransaction(PostgresNode pnode, PostgresConnection conn) { this(pnode, conn, null); }
	public PostgresTransaction(PostgresNode pnode, PostgresConnection conn, String name)
	{
		this.conn = conn;
		this.pnode = pnode;
		conn.beginTransaction();
		// Checked after beginTransaction, so level 1 means this is the outermost transaction.
		if (conn.getTransactionLevel() > 1)
			fake = true;
		else
			fake = false;
		closed = false;
		conn.setTransaction(this);
		// A null or empty name takes the next counter value.
		this.name = name == null || name.equals("") ? new Integer(nr++).toString() : name;
	}

	@Override
	public final
	Table
		__openTable(String tableName,
								    ReadOnlyArray orderFields, 
								    ReadOnlyArray lookups, 
								    ReadOnlyArray fields )
	{
		return openTable(new PostgresQuery(tableName, orderFields, lookups, fields));
	}
	
	public Transaction _openTransaction()
	{
		// The sub-transaction shares this connection, so its begin raises the level and it becomes
		// fake.
		PostgresTransaction newtr = new PostgresTransaction(pnode, conn);
		log(0, "Otwieram podtransakcje: " + newtr.toString());
		return newtr; 
	}

	@Override
	public BaseNode getBaseNode() { return pnode; }
	
	public PostgresConnection getConnection() { return conn; }
	
	@Override
	public Table openTable(SQLQuery q)
	{
		return new PostgresTable(this, q);
	}
    
	@Override
	public void _dispose()
	{
		if (!isFake())
		{
			log(0, "dispose");
			log(1, "dispose");
		}
		else
			log(0, "fake transaction dispose");
		
		// Guarded by closed, so a dispose after accept or refuse does not roll back a second time.
		if (!closed)
		{
		  conn.rollbackTransaction();
		
		  // fake was set from the connection's level at begin, so it still holds after the rollback.
		  if (!fake)
		    conn.setStatusFree();
		}
		closed = true;
		conn = null;
		pnode = null;
	}
	
	@Override
	public void _refuseTransaction()
	{
		if (!isFake())
		{
			log(0, "refuseTransaction");
			log(1, "refuseTransaction");
		}
		else
			log(0, "fake refuseTransaction");
		if (!closed)
		{
		  conn.rollbackTransaction();
		  if (!fake)
		    conn.setStatusFree();
		}
		closed = true;
	}
	
	@Override
	public void _acceptTransaction()
	{
		if (!isFake())
		{
			log(0, "acceptTransaction (conn = " + conn.toString());
			log(1, "acceptTransaction");
		}
		else
			log(0, "fake acceptTransaction");
		if (!closed)
		{
		  conn.commitTransaction();
		  if (!fake)
		    conn.setStatusFree();
		}
		closed = true;
	}
	
	private void log(int verbose, String s)
	{
	}
	
	/**
	 * Reads the connection's current level, which can differ from the fake flag fixed at
	 * construction once inner transactions are opened or closed.
	 */
	public boolean isFake()
	{
		if (conn.transactionLevel > 1)
			return true;
		else
			return false;
			
	}
	
	public String toString() { return "PostgresTransaction." + name; }
}
