/*
 * Keeps the shortcut, icon path and help text in protected fields that subclasses fill in; the
 * getters return them as they are, so unset fields read as null.
 */
package qline.action;

import qline.win.conductors.KeyShortcut;

public abstract class BasicActionDescription implements ActionDescription {

	protected KeyShortcut keyShortcut;
	protected String iconPath;
	protected String help;
	
	public KeyShortcut getKeyShortcut() {
		return keyShortcut;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getHelp() {
		return help;
	}
}
