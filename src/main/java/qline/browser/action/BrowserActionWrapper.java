package qline.browser.action;

import qline.browser.BrowserWindow;

/**
 * BrowserActionWrapper is a Runnable bound to a BrowserWindow which wraps a
 * browser action.
 */
public abstract class BrowserActionWrapper implements Runnable {
	/**
	 * Fixed at construction. Subclasses run their action against this window.
	 */
	protected BrowserWindow bw;

	public BrowserActionWrapper(BrowserWindow bw) {
		this.bw = bw;
	}

}
