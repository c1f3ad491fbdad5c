/*
 * Adds an always-active flag and a shortcut label to action info.
 */
package qline.recordedit.action;

import qline.action.ActionInfo;

public interface ButtonFieldActionInfo extends ActionInfo
{
  boolean isAlwaysActive();
  String getKeyShortcutLabel();
}
