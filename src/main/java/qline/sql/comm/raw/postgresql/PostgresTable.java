/*
 * Table view over a PostgreSQL transaction's connection: each protected execute method runs SQL
 * through that connection and reshapes the result for the base table's paging, marking the current
 * row and beginning or end of data.
 */
package qline.sql.comm.raw.postgresql;

import qline.basics.Array;
import qline.sql.comm.SQLConnection;
import qline.sql.comm.SQLResult;
import qline.sql.comm.SQLTable;
import qline.sql.statement.SQLQuery;

public class PostgresTable extends SQLTable
  {
  private SQLConnection conn;


  public PostgresTable(PostgresTransaction trans, SQLQuery query)
    {
    super(trans, query);
    
    conn = trans.getConnection();
    prepareResultInfos();
    }

  public final void invalidate()
    {
    super.invalidate();
    // Any execute call after invalidate throws NullPointerException, because conn is now null.
    conn = null;
    };

  protected final
  void
  executeUpdate(String sql)
    { conn.executeQuery(sql); }


  protected final
  long
  executeQueryLong(
      String sql,
      String id)
    {
    SQLResult res = conn.executeQuery(sql);
    return res.getRow(0).getLong(id);
    }


  protected final
  Array
  executeQueryArray(String sql)
    {
    SQLResult res = conn.executeQuery(sql); 
    return res.getRows(0, res.getRowCount());
    }


  protected final
  Array
  executeQueryArray(
      String sql,
      int  suppl,
      boolean backward )
    {
    SQLResult res = conn.executeQuery(sql);
    int rc = res.getRowCount();

    // A full batch means one extra row was fetched: it becomes the current row and is left out of
    // the result. For example, with suppl 11 and 11 rows, 10 are returned; with 7 rows, all 7 are
    // returned and the end flag is set for the direction.
    if (rc == suppl)
      {
      setThis(res.getRow(rc-1));
      --rc;
      }
    else
      if (backward)
        setBof();
      else
        setEof();
        
    return res.getRows(0, rc);
    }

  protected final int executeQueryMove(String sql, int rc, boolean backward)
  	{
    SQLResult res = conn.executeQuery(sql);
    int rvc = res.getRowCount();
    // For example, with rc 5 and 3 rows back, the end flag is set for the direction and 4 is
    // returned, one more than was fetched.
    if (rvc == rc)
  	  setThis(res.getRow(rc - 1));
    else
      {
  	  ++rvc;
      if (backward)
        setBof();
      else
        setEof();
      }
    return rvc;
  	}
  }
