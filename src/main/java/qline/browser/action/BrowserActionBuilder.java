/*
 * Holds a browser action's class name with its shortcut, icon and help, and creates a new action
 * instance on each getAction call. The class is looked up by name once and reused; the shortcut
 * text is parsed in the constructor.
 */
package qline.browser.action;

import qline.action.BasicActionDescription;
import qline.basics.Basic;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldSHORTCUT;

/**
 * BrowserActionBuilder is a class to pack a BrowserAction with the knowledge
 * about its icon, shortcut, help and etc. to create BrowserActionInfos.
 */

public class BrowserActionBuilder extends BasicActionDescription {

	private Class actionClass;

	private String actionPath;

	public BrowserActionBuilder(String actionPath, String shortcut,
			String iconPath, String help) {
		this.actionPath = actionPath;
		actionClass = null;
		this.help = help;
		this.iconPath = iconPath;
		if (shortcut != null) {
			ConfigTableFieldSHORTCUT shortcutObj = new ConfigTableFieldSHORTCUT();
			shortcutObj.readDefinition(new BasicTokenizer(shortcut));
			keyShortcut = shortcutObj.getShortcut();
			// Only a given help text gains the shortcut label in parentheses; a null help stays
			// null.
			if (this.help != null) {
				this.help += " (" + shortcutObj.getShortcutLabel() + ")";
			}
		}
	}

	public BrowserAction getAction() {
		BrowserAction inst = null;
		// The class lookup runs on the first call only; later calls reuse the loaded class.
		if (actionClass == null) {
			try {
				actionClass = Class.forName(actionPath);
			} catch (Exception e) {
				Basic.error("Unknown class instance " + actionPath);
			}
		}
		try {
			// A new instance is made on every call, so each run gets an action with fresh fields.
			inst = (BrowserAction) actionClass.newInstance();
		} catch (Exception e) {
			Basic.error("Creation Error: " + actionPath);
		}
		return (inst);
	}
}
