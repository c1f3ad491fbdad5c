/*
 * Runs SQL through plain JDBC Statements and turns result rows into immutable records. The
 * constructor creates one Statement, which also serves as scrollStatement. It then runs a no-row
 * copy of the query to capture the real column layout in neededResultInfo, closing the statement
 * and rethrowing if that fails. The _execute* methods run the SQL held in currString with a row
 * cap set on the statement, and pass the ResultSet to the processResult* methods. Those read each
 * row through getFields in neededResultInfo order and move the table with setThis, setBof or
 * setEof. Checked JDBC errors are rethrown as qline.sql.SQLException.
 */
package qline.sql.comm.jdbc.jdbc10;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.sql.SQLFieldInfo;
import qline.sql.SQLResultInfo;
import qline.sql.comm.SQLTable;
import qline.sql.statement.SQLQuery;

public class JDBC10UnpreparedTable extends SQLTable {

  protected static final int UPDATE_TIMEOUT_MILLIS = 3000;
  protected static final String UPDATE_TIMEOUT_MSG =
    "You have to wait for another transaction to either commit or rollback before modifying this row";

  protected Connection conn;
  protected Statement statement;
  protected Statement scrollStatement;

  /**
   * Column layout of the query's actual result, built once in prepareResultInfos; getFields reads
   * ResultSet column i into slot i-1, so the two must match position by position.
   */
  private SQLResultInfo neededResultInfo;

  public JDBC10UnpreparedTable(JDBC10Transaction trans, SQLQuery sqlQuery) {
    super(trans, sqlQuery);
    conn = trans.getConnection();
    try {
      statement = conn.createStatement();
      // Until a subclass assigns its own scroll statement, both fields share one Statement, so a
      // row cap set for a move stays on the statement used by ordinary queries.
      scrollStatement = statement;
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
    try {
      prepareResultInfos();
    } catch(RuntimeException e) {
      // Closing here keeps the statement from staying open when construction aborts; a failing
      // close is only printed so the original exception is the one thrown.
      try {
        statement.close();
      } catch(SQLException closeEx) {
        closeEx.printStackTrace();
      }
      throw e;
    }
  }

  /**
   * Used for columns not found in mainResultInfo: the name is the upper-cased column label, the
   * size is the display size, and the type is translated from the JDBC type code.
   */
  protected SQLFieldInfo createLookupFieldInfo(ResultSetMetaData rsmd, int index, String fieldName) throws SQLException {
    return new SQLFieldInfo(null, rsmd.getColumnLabel(index).toUpperCase(), rsmd.getColumnDisplaySize(index), TYPE_TRANSLATOR.getSQLType(rsmd.getColumnType(index)));
  }

  private SQLFieldInfo createFieldInfo(ResultSetMetaData rsmd, int index) throws SQLException {
    String fieldName = rsmd.getColumnName(index);
    // Strips double quotes so a quoted column name such as "Name" matches the unquoted key in
    // mainResultInfo.
    fieldName = new StringUtil(fieldName).stringReplace("\"","");
    SQLFieldInfo fi = mainResultInfo.getFieldInfo(fieldName);
    if(fi == null)
      fi = createLookupFieldInfo(rsmd, index, fieldName);
    return fi;
  }

  private SQLResultInfo createResultInfo(ResultSetMetaData rsmd) throws SQLException  {
    SQLResultInfo ri = new SQLResultInfo(null,rsmd.getColumnCount());
    // JDBC metadata columns are 1-based while result-info slots are 0-based, hence i+1.
    for(int i=0;i<rsmd.getColumnCount();i++) {
      ri.setFieldInfo(i, createFieldInfo(rsmd, i+1));
    }
    return ri;
  }

  final protected void prepareResultInfos() {
    super.prepareResultInfos();
    // a query that returns no rows, run only to read the column metadata
    SQLQuery sql = sqlQuery.changeOrder("").changeWhere("0 != 0");
    currString = polish(sql.getQuery());
    try {
      ResultSet rs = statement.executeQuery(currString);
      ResultSetMetaData rsmd = rs.getMetaData();
      neededResultInfo = createResultInfo(rsmd);
      rs.close();
    } catch(SQLException e) {
      // Echoes the failing SQL text, ending in a semicolon, before the stack trace.
      if(!debug) System.out.println(currString + ";");
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  public void invalidate() {
    super.invalidate();
    // Only drops references; after this, statement is null, so dispose skips closing.
    conn = null;
    statement = null;
    scrollStatement = null;
  }

  public void dispose() {
    if(statement != null) {
      try {
        statement.close();
        // When scrollStatement is the same object as statement, this is a second close, which JDBC
        // treats as having no effect.
        scrollStatement.close();
      } catch(SQLException e) {
        e.printStackTrace();
        throw new qline.sql.SQLException(e.getMessage());
      }
    }
    super.dispose();
  }

  protected void getField(ResultSet rs, Record r, SQLFieldInfo fi, int rsId) throws SQLException {
    Object val =
      rs.getObject(rsId);
    // The driver's raw value is converted using the field's info and stored under the field name.
    val = VALUE_TRANSLATOR.getNativeValue(val, fi);
    r.put(fi.getName(), val);
  }

  private FinalRecord getFields(ResultSet rs) {
    Record r = new Record();
    try {
      int count = neededResultInfo.getColumnCount();
      // ResultSet columns run from 1 to count, matching result-info slots 0 to count-1.
      for(int i=1;i<=count;i++) {
        SQLFieldInfo fi = neededResultInfo.getFieldInfo(i-1);
        getField(rs, r, fi, i);
      }
    } catch(java.sql.SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
    return r.makeFinal();
  }

  private FinalRecord get(ResultSet res) {
    // A null ResultSet yields a null record, which setThis then receives.
    if(res == null) return null;
    return getFields(res);
  }

  protected final void setThis(ResultSet res) {
    setThis(get(res));
  }

  protected final long processResultLong(ResultSet rs, String id) throws SQLException {
    // Reads the named column from the first row, so the query must return at least one row.
    rs.next();
    return rs.getLong(id);
  }

  protected Array processResultArray(ResultSet rs) throws SQLException {
    Array arr = new Array();
    while(rs.next()) {
      arr.add(get(rs));
    }
    return arr;
  }

  /**
   * Puts up to count-1 rows in the array and makes the next row current. For example, with count 3
   * and 5 rows, rows 1 and 2 are returned and row 3 becomes current. With only 2 rows, both are
   * returned and the table is set to EOF, or BOF when backward.
   */
  protected Array processResultArray(ResultSet rs, int count, boolean backward) throws SQLException {
    Array arr = new Array();
    for(int i=1;i<count;i++) {
      if(!rs.next()) break;
      arr.add(get(rs));
    }
    if(rs.next()) setThis(rs);
    else {
      if(backward) setBof();
      else setEof();
    }
    return arr;
  }

  /**
   * Skips up to count-1 rows and makes the next one current, returning the number of steps
   * reached. With count 4 and 5 rows it returns 4 and row 4 becomes current. With 2 rows it breaks
   * at i=3, returns 3 and marks EOF or BOF.
   */
  protected int processResultMove(ResultSet rs, int count, boolean backward) throws SQLException {
    int i;
    for(i=1;i<count;i++) {
      if(!rs.next()) break;
    }
    if(rs.next()) setThis(rs);
    else {
      if(backward) setBof();
      else setEof();
    }
    return i;
  }

  protected final void changeLimit(Statement statement, int limit) {
    try {
      // A max-row value of 0 means no limit in JDBC, which resetLimit relies on.
      statement.setMaxRows(limit);
      statement.clearWarnings();
    } catch(java.sql.SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  private void resetLimit(Statement statement) {
    changeLimit(statement, 0);
  }

  protected void executeUpdate(String sql) {
    try {
      statement.executeUpdate(sql);
    } catch(java.sql.SQLException e) {
      // Each execute method calls handle before printing and rethrowing, giving subclasses a hook
      // on the raw driver exception.
      handle(e);
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  protected long executeQueryLong(String sql, String id) {
    try {
      ResultSet rs = statement.executeQuery(sql);
      try {
        return processResultLong(rs, id);
      } finally {
        rs.close();
      }
    } catch(java.sql.SQLException e) {
      handle(e);
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  protected Array executeQueryArray(String sql) {
    try {
      ResultSet rs = statement.executeQuery(sql);
      try {
        return processResultArray(rs);
      } finally {
        rs.close();
      }
    } catch(java.sql.SQLException e) {
      handle(e);
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  protected Array executeQueryArray(String sql, int count, boolean backward) {
    try {
      ResultSet rs = statement.executeQuery(sql);
      try {
        return processResultArray(rs,count,backward);
      } finally {
        rs.close();
      }
    } catch(java.sql.SQLException e) {
      handle(e);
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  protected int executeQueryMove(String sql, int count, boolean backward) {
    try {
      ResultSet rs = scrollStatement.executeQuery(sql);
      try {
        return processResultMove(rs,count,backward);
      } finally {
        rs.close();
      }
    } catch(java.sql.SQLException e) {
      handle(e);
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    } 
  }

  protected void _executeUpdate() {
    // A null currString means there is nothing to run, so the call quietly does nothing.
    if(currString == null) return;
    executeUpdate(currString);
  }

  protected long _executeQueryLong(String id) {
    return executeQueryLong(currString, id);
  }

  protected Array _executeQueryArray() {
    // Clears any row cap left on the statement by an earlier counted fetch or move before fetching
    // everything.
    resetLimit(statement);
    return executeQueryArray(currString);
  }

  protected Array _executeQueryArray(int count, boolean backward) {
    // A cap of count rows is enough, since count-1 rows go into the array and one becomes the
    // current row.
    changeLimit(statement,count);
    return executeQueryArray(currString,count,backward);
  }

  protected int _executeQueryMove(int count, boolean backward) {
    changeLimit(scrollStatement,count);
    return executeQueryMove(currString,count,backward);
  }

  protected void handle(SQLException e) {
    if(!debug && currString != null)
      System.out.println(currString + ";");
  }

}
