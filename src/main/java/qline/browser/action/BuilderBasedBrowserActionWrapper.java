package qline.browser.action;

import qline.browser.BrowserWindow;

/**
 * BuilderBasedBrowserActionWrapper a run method of this runnable creates the
 * BrowserAction from its builder and runs it.
 */

public class BuilderBasedBrowserActionWrapper extends BrowserActionWrapper {

	public BuilderBasedBrowserActionWrapper(BrowserActionBuilder builder, BrowserWindow bw) {
		super(bw);
		this.builder = builder;
	}

	private BrowserActionBuilder builder;

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// A new instance is made for each run, so no state carries over between runs. The
		// configured class must extend BrowserWindowAction.
		BrowserWindowAction action = (BrowserWindowAction) builder.getAction();
		if (action.shouldRefresh()) {
			bw.flushAll();
		}
		action.setBrowserWindow(bw);
		action.run();
		if (action.shouldRefresh()) {
			bw.refreshAll();
		}
	}

}
