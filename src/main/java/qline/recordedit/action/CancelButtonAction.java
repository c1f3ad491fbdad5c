/*
 * Runs the record edit window's action at index zero, fetched once during setParams.
 */
package qline.recordedit.action;

public class CancelButtonAction extends BasicButtonFieldAction
{
  private Runnable cancelProc = null;

  protected void init()
  {
    cancelProc = recEdit.getAction(0);
  }

  public void run()
  {
    cancelProc.run();
  }

}
