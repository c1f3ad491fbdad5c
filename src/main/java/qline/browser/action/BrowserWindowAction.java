package qline.browser.action;

import qline.browser.BrowserWindow;

/**
 * BrowserWindowAction is a BrowserAction which runs on a given BrowserWindow.
 */
public abstract class BrowserWindowAction implements BrowserAction, Runnable {

	/**
	 * Null until a wrapper sets it just before run.
	 */
	protected BrowserWindow bw;

	public void setBrowserWindow(BrowserWindow bw) {
		this.bw = bw;
	}

	/**
	 * @return true if browser window should be flushed before and refreshed after the run operation.
	 */
	public boolean shouldRefresh() {
		// Override to return false for actions that must run without the window being flushed
		// before and refreshed after.
		return true;
	}
}
