/*
 * Button used as a field in a record editor. It keeps the Action it was built with. An
 * always-active flag stops read-only mode from disabling that action and forces a white
 * background. The text, capital and panel styling calls are accepted but do nothing.
 */
package qline.recordedit.fieldcontrol;

import qline.basics.Action;
import qline.scm.Color;
import qline.win.ColorScheme3d;
import qline.win.FieldControl;
import qline.win.bricks.Button;

/**
 * Special button for use on recordEdit as field
 */
public class ButtonField extends Button implements FieldControl
{
  private Action a;
  private boolean alwaysActive;

  public ButtonField(Action act)
  {
    super(act);
    a = act;
    alwaysActive = false;
  }

  public void setAlwaysActive(boolean alwaysActive)
  {
    this.alwaysActive = alwaysActive;
  }

  public void setReadOnly(boolean state)
  {
    // Always-active buttons ignore read-only, so they stay enabled.
    if (alwaysActive) return;
    if (action == null) return;
    action.setEnabled(!state);
  }

  public void setCapital(boolean state)
  {
  }

  public void setFCapital(boolean state)
  {
  }

  public void setTextColor(Color c)
  {
  }

  public void setBackgroundColor(Color c)
  {
    // Always-active buttons ignore the requested colour.
    if (alwaysActive) super.setColor(new ColorScheme3d(Color.WHITE));
    else super.setColor(new ColorScheme3d(c));
  }

  public void setPanelColor(Color c)
  {
  }

  public Action getAction()
  {
    return a;
  }
}
