/*
 * Callback that receives a transaction, a table and its id, the reader, a record of values and a
 * backup logger, and returns a FinalRecord.
 */
package qline.qtr;

import qline.basics.FinalRecord;
import qline.database.Table;
import qline.database.Transaction;

public interface QtrAfterAddFunc
{
  public FinalRecord run(
    Transaction tr, 
    Table table, 
    String tableId, 
    QtrReader qtrReader,
    FinalRecord values,
    BackupLogger backupLogger);
}
