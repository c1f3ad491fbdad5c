/*
 * An image button usable as a record field control. Read-only mode disables its action unless it
 * is marked always active. The colour setter resets the button to the control area colour scheme
 * whatever colour is passed, and the text, font and panel setters are no-ops.
 */
package qline.recordedit.fieldcontrol;

import qline.basics.Action;
import qline.scm.Color;
import qline.scm.Font;
import qline.win.ColorScheme3d;
import qline.win.FieldControl;
import qline.win.Win;
import qline.win.bricks.ImageButton;

public class ImageButtonField extends ImageButton implements FieldControl {
  private Action a;
  private boolean alwaysActive;

  public ImageButtonField(Action act, String name) {
    super(act, name);
    a = act;
    alwaysActive = false;
  }

  public void setAlwaysActive(boolean alwaysActive) {
    this.alwaysActive = alwaysActive;
  }

  public void setReadOnly(boolean state) {
    if (alwaysActive) return;
    // action is the inherited field; without one there is nothing to disable.
    if (action == null) return;
    action.setEnabled(!state);
  }

  public void setBackgroundColor(Color color) {
    super.setColor(new ColorScheme3d(Win.CONTROL_AREA_COLOR));
  }

  public void setTextColor(Color textColor) {
  }

  public void setFont(Font font) {
  }

  public void setCapital(boolean state) {
  }

  public void setFCapital(boolean state) {
  }

  public void setPanelColor(Color color) {
  }

  public Action getAction() {
    return a;
  }

}
