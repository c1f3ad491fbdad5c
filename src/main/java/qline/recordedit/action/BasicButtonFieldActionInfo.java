/*
 * Describes a button field action: the key shortcut, icon path, help text and wrapped action kept
 * in BasicActionInfo, plus an always-active flag and a label for the shortcut. The first
 * constructor wraps a ButtonFieldAction in a new Action with the given name and passes it to the
 * second, which sets every field directly.
 */
package qline.recordedit.action;

import qline.action.BasicActionInfo;
import qline.basics.Action;
import qline.win.conductors.KeyShortcut;

/**
 * Standard impl of ButtonFieldActionInfo.
 */
public class BasicButtonFieldActionInfo extends BasicActionInfo implements ButtonFieldActionInfo
{
  /**
   * When true, the button stays usable even when the record is read-only.
   */
  private boolean alwaysActive;
  private String keyShortcutLabel;

  public BasicButtonFieldActionInfo(ButtonFieldAction buttonFieldAction,
                               KeyShortcut keyShortcut,
                               String iconPath,
                               String help,
                               String name,
                               boolean alwaysActive,
                               String keyShortcutLabel)
  {
    // The true argument gives the Action its initial enabled state, matching how Action is built
    // elsewhere with an enabled flag.
    this(new Action(buttonFieldAction, true, name), keyShortcut, iconPath, help, alwaysActive, keyShortcutLabel);
  }

  public BasicButtonFieldActionInfo(Action action,
                               KeyShortcut keyShortcut,
                               String iconPath,
                               String help,
                               boolean alwaysActive,
                               String keyShortcutLabel)
  {
    // These fields are inherited from BasicActionInfo and are assigned here rather than through a
    // superclass constructor.
    this.keyShortcut = keyShortcut;
    this.iconPath = iconPath;
    this.help = help;
    this.alwaysActive = alwaysActive;
    this.keyShortcutLabel = keyShortcutLabel;
    this.action = action;
  }

  public boolean isAlwaysActive()
  {
    return alwaysActive;
  }

  public String getKeyShortcutLabel()
  {
    return keyShortcutLabel;
  }
}
