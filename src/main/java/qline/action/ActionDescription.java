/*
 * Describes how an action is presented: its key shortcut, icon path and help text.
 */
package qline.action;

import qline.win.conductors.KeyShortcut;

public interface ActionDescription {
	
	KeyShortcut getKeyShortcut();
	
	String getIconPath();
	
	String getHelp();

}
