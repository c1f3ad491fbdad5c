/*
 * Builds action info for a browser action given directly, storing its shortcut, icon path and help
 * and wrapping it in an Action bound to the browser window, with help as its text.
 */
package qline.browser.action;

import qline.basics.Action;
import qline.browser.BrowserWindow;
import qline.win.conductors.KeyShortcut;

/**
 * BasicBrowserActionInfo is a class for store action, shortcut, icon and help.
 */

public class BasicBrowserActionInfo extends qline.action.BasicActionInfo {

	public BasicBrowserActionInfo(BrowserWindowAction browserAction,
			KeyShortcut keyShortcut, String iconPath, String help,
			BrowserWindow bw) {
		super();
		this.keyShortcut = keyShortcut;
		this.iconPath = iconPath;
		this.help = help;
		action = new Action(new BasicBrowserActionWrapper(browserAction, bw),
				true, help);
	}

}
