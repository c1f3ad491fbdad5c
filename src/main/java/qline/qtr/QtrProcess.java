/*
 * Callbacks tied to a transaction that bracket a file and each table within it. They also run
 * before and after each record is added or modified, receiving the base name and record data and
 * returning a record.
 */
package qline.qtr;

import qline.basics.FinalRecord;
import qline.database.Table;
import qline.database.Transaction;

public interface QtrProcess
{
    public FinalRecord afterModifyRec(Transaction tr, String BaseName, FinalRecord modifydata);
    public FinalRecord afterAddRec(Transaction tr, String BaseName, FinalRecord reccord);
    public FinalRecord beforeModifyRec(Transaction tr, String BaseName, FinalRecord modifydata);
    public FinalRecord beforeAddRec(Transaction tr, String BaseName, FinalRecord reccord);

    public void startFile(Transaction tr);
    public void endFile(Transaction tr);

    public void startTable(Transaction tr,Table t, String BaseName);
    public void endTable(Transaction tr, Table t, String BaseName);
}
