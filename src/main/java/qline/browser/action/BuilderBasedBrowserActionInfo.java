/*
 * Exposes a builder's shortcut, icon and help as action info and wraps the builder in an Action
 * whose run is delegated to a wrapper bound to the browser window. The Action is created once,
 * while the builder makes a new browser action each time it runs.
 */
package qline.browser.action;

import qline.basics.Action;
import qline.browser.BrowserWindow;
import qline.win.conductors.KeyShortcut;

/**
 * BuilderBasedBrowserActionInfo is a class for store action, shortcut, icon and help.
 */

public class BuilderBasedBrowserActionInfo implements
		qline.action.ActionInfo {

	private BrowserActionBuilder builder;

	private Action action;

	public BuilderBasedBrowserActionInfo(BrowserActionBuilder builder, BrowserWindow bw) {
		super();
		this.builder = builder;
		// The builder's help, which may already carry the shortcut label, becomes the Action's
		// text.
		action = new Action(new BuilderBasedBrowserActionWrapper(builder, bw), true, builder.getHelp());
	}

	/**
	 * @see qline.action.ActionInfo#getKeyShortcut()
	 */
	public KeyShortcut getKeyShortcut() {
		return builder.getKeyShortcut();
	}

	/**
	 * @see qline.action.ActionInfo#getIconPath()
	 */
	public String getIconPath() {
		return builder.getIconPath();
	}

	/**
	 * @see qline.action.ActionInfo#getHelp()
	 */
	public String getHelp() {
		return builder.getHelp();
	}

	/**
	 * @see qline.action.ActionInfo#getAction()
	 */
	public Action getAction() {
		return action;
	}

}
