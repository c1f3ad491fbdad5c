/*
 * Mutable holder for a Transaction and a ProcessCommunicator. The no-argument constructor leaves
 * both null, so the getters return null until the setters run.
 */
package qline.qtr;

import qline.basics.ProcessCommunicator;
import qline.database.Transaction;

public class EnvironmentInfo
{
  private Transaction tr;
  private ProcessCommunicator pcom;

  public EnvironmentInfo()
  {
    this(null, null);
  }

  public EnvironmentInfo(Transaction tr, ProcessCommunicator pcom)
  {
    this.tr = tr;
    this.pcom = pcom;
  }

  public void setTransaction(Transaction tr)
  {
    this.tr = tr;
  }

  public void setProcessCommunicator(ProcessCommunicator pcom)
  {
    this.pcom = pcom;
  }

  public Transaction getTransaction()
  {
    return tr;
  }

  public ProcessCommunicator getProcessCommunicator()
  {
    return pcom;
  }
}
