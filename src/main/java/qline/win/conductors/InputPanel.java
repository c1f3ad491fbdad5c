/*
 * Conductor that wraps its child in a chain of mouse conductor, then key conductor, then the
 * child, and switches both inner conductors on or off together.
 */
package qline.win.conductors;

import qline.scm.BasicKeyConductor;
import qline.scm.BasicMouseConductor;
import qline.scm.ConductorWithChild;

public class InputPanel extends qline.scm.ConductorWithChild {

  private boolean   enabled = true;
  private boolean   keyTraversable = true;

  private BasicKeyConductor     keyConductor;
  private BasicMouseConductor   mouseConductor;

  public InputPanel() {
    keyConductor   = new BasicKeyConductor();
    mouseConductor = new BasicMouseConductor();
    mouseConductor.setChild(keyConductor);
    setConductorBody(mouseConductor);
    keyConductor.setEnabled(enabled);
    mouseConductor.setEnabled(enabled);
  }

  protected void doChildSet() {
    // The child goes under the key conductor, the innermost link, not directly under this panel's
    // body.
    keyConductor.setChild(getChild());
  }

  protected void doChildRemove() {
    keyConductor.removeChild();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean newState) {
    // An unchanged state returns early, so the inner conductors are not set again.
    if (newState==enabled) return;
    enabled = newState;
    keyConductor.setEnabled(enabled);
    mouseConductor.setEnabled(enabled);
  }

}
