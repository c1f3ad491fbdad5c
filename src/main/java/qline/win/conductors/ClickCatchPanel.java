/*
 * Mouse conductor that runs an optional callback on each button press, before the base class
 * handles the press.
 */
package qline.win.conductors;

import qline.scm.BasicMouseConductor;

public class ClickCatchPanel extends qline.scm.BasicMouseConductor {

  private Runnable proc = null;

  public void setClickCatchProc(Runnable proc) {
    this.proc = proc;
  }

  public void mousePress(int button) {
    if (proc != null) proc.run();
    super.mousePress(button);
  }

}
