/*
 * Button action whose run does nothing, for places where an action is required.
 */
package qline.recordedit.action;

public class NullButtonFieldAction extends BasicButtonFieldAction
{
  public void run()
  {
  }
}
