/*
 * Function run with a process communicator, a transaction and a record.
 */
package qline.qtr;

import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.database.Transaction;

public interface QtrFunction
{
    public abstract void run(ProcessCommunicator pr, Transaction tr, FinalRecord per);
}
