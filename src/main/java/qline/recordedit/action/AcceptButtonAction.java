/*
 * Runs the record edit window's accept action, fetched once during setParams.
 */
package qline.recordedit.action;

public class AcceptButtonAction extends BasicButtonFieldAction
{
  private Runnable acceptProc = null;

  protected void init()
  {
    acceptProc = recEdit.getAcceptAction();
  }

  public void run()
  {
    acceptProc.run();
  }

}
