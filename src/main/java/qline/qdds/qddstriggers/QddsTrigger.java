/*
 * Contract for a trigger run on one record within a transaction.
 */
package qline.qdds.qddstriggers;

import qline.basics.Record;
import qline.database.Transaction;

public abstract class QddsTrigger {
   public abstract boolean run (Transaction tr,String baseName,Record rec);
}
