/*
 * Adds batched insert and delete of whole record arrays on top of JDBC10Table's prepared
 * statements, and gives moves their own forward-only, read-only statement. Each block operation
 * reuses or prepares a statement under a key, fills it from one record at a time and sends batches
 * of up to BUFFER_SIZE_OUTPUT. Afterwards the table is positioned by the block's last record.
 */
package qline.sql.comm.jdbc.jdbc20;

import java.sql.ResultSet;
import java.sql.SQLException;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.sql.comm.jdbc.jdbc10.JDBC10Table;
import qline.sql.statement.SQLQuery;

public class JDBC20Table extends JDBC10Table {

  private static final int BUFFER_SIZE_OUTPUT = 20;

  public JDBC20Table(JDBC20Transaction trans, SQLQuery sqlQuery) {
    super(trans, sqlQuery);
    try {
      scrollStatement = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  private void addBatch() {
    try {
      currPS.addBatch();
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  private void executeBatch() {
    try {
      currPS.executeBatch();
    } catch(SQLException e) {
      e.printStackTrace();
      throw new qline.sql.SQLException(e.getMessage());
    }
  }

  private void _addBlock(ReadOnlyArray arr, int count) {
    String key = "insert";
    if(!tryPrepareStatement(key)) prepareStatement(key, createStringInsert(fake));
    int batchCount = 1;
    for(int i=0;i<count;i++) {
      ReadOnlyRecord r = arr.getRecord(i);
      fillStatementSingle(r, mainResultInfo);
      addBatch();
      // batchCount counts 1 to 20, so batches are sent after the 20th, 40th and later records. The
      // executeBatch after the loop sends what remains, for example 5 records when count is 45.
      if(batchCount++ == BUFFER_SIZE_OUTPUT) {
        executeBatch();
        batchCount = 1;
      }
    }
    executeBatch();
  }

  private void _deleteBlock(ReadOnlyArray arr, int count, int searchLength) {
    // The key includes searchLength, so each key length gets its own prepared delete statement.
    String key = "delete" + searchLength;
    if(!tryPrepareStatement(key)) prepareStatement(key, createStringDelete(fake, searchLength));
    int batchCount = 1;
    for(int i=0;i<count;i++) {
      ReadOnlyRecord r = arr.getRecord(i);
      fillStatementSingle(r, orderResultInfo, searchLength);
      addBatch();
      if(batchCount++ == BUFFER_SIZE_OUTPUT) {
        executeBatch();
        batchCount = 1;
      }
    }
    executeBatch();
  }

  public void addBlock(ReadOnlyArray arr) {
    int count = arr.getSize();
    if(count == 0) return;
    _addBlock(arr, count);
    // The table ends positioned on the last inserted record.
    setThis(((ReadOnlyRecord) arr.get(count-1)).makeFinal());
  }

  public void deleteBlock(ReadOnlyArray arr, int searchLength) {
    int count = arr.getSize();
    if(count == 0) return;
    _deleteBlock(arr, count, searchLength);
    // Repositions the table by searching with the last deleted record's first searchLength key
    // fields.
    search((ReadOnlyRecord) arr.get(count-1), searchLength);
  }

}
