/*
 * Button action that runs the Runnable given at construction and ignores its parameters.
 */
package qline.recordedit.action;

public class ProcButtonFieldAction extends BasicButtonFieldAction
{
  private Runnable proc;

  public ProcButtonFieldAction(Runnable proc)
  {
    this.proc = proc;
  }

  public void run()
  {
    proc.run();
  }
}
