/*
 * Key panel with three optional callbacks: one after any key-focus change, one after focus is
 * gained and one after it is lost. Each runs after the base class has handled the event, and a
 * null callback is skipped.
 */
package qline.win.conductors;

import qline.scm.BasicKeyPanel;

public class FocusChangePanel extends qline.scm.BasicKeyPanel {

  private Runnable proc;
  private Runnable procGain;
  private Runnable procLost;

  public void setFocusChangeProc(Runnable proc) {
    this.proc = proc;
  }

  public void setFocusGainProc(Runnable proc) {
    this.procGain = proc;
  }

  public void setFocusLostProc(Runnable proc) {
    this.procLost = proc;
  }

  public void doKeyFocusChange() {
    super.doKeyFocusChange();
    if (proc != null) proc.run();
  }

  public void keyFocusGain(int modifiers) {
    super.keyFocusGain(modifiers);
    if (procGain!=null) procGain.run();
  }

  public void keyFocusLost() {
    super.keyFocusLost();
    if (procLost!=null) procLost.run();
  }

}
