package qline.browser.action;

import qline.browser.BrowserWindow;

/**
 * BasicBrowserActionWrapper a run method of this runnable directly executed
 * BrowserAction run and is associated to an Action.
 */

public class BasicBrowserActionWrapper extends
		qline.browser.action.BrowserActionWrapper {

	private BrowserWindowAction browserAction;

	public BasicBrowserActionWrapper(BrowserWindowAction browserAction,
			BrowserWindow bw) {
		super(bw);
		this.browserAction = browserAction;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The same action instance runs every time, so the window is set again before each run.
		// shouldRefresh is asked before and after the run, so the two answers may differ.
		if (browserAction.shouldRefresh()) {
			bw.flushAll();
		}
		browserAction.setBrowserWindow(bw);
		browserAction.run();
		if (browserAction.shouldRefresh()) {
			bw.refreshAll();
		}
	}

}
