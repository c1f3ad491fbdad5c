/*
 * A QtrProcess with no effect: every before/after hook returns the given record unchanged, and the
 * start and end callbacks for files and tables do nothing. It can be used where a process is
 * required, or subclassed to override only the hooks needed.
 */
package qline.qtr;

import qline.basics.FinalRecord;
import qline.database.Table;
import qline.database.Transaction;

public class EmptyQtrProcess implements QtrProcess
{
  public FinalRecord afterModifyRec(Transaction tr, String baseName, FinalRecord r)
  {
    return r;
  }

  public FinalRecord afterAddRec(Transaction tr, String baseName, FinalRecord r)
  {
    return r;
  }

  public FinalRecord beforeModifyRec(Transaction tr, String baseName, FinalRecord r)
  {
    return r;
  }

  public FinalRecord beforeAddRec(Transaction tr, String baseName, FinalRecord r)
  {
    return r;
  }

  public void startFile(Transaction tr)
  {
  }

  public void endFile(Transaction tr)
  {
  }

  public void startTable(Transaction tr, Table t, String baseName)
  {
  }

  public void endTable(Transaction tr, Table t, String baseName)
  {
  }
}
