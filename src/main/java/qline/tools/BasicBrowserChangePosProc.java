/*
 * Keeps the browser given to setBrowserWindow in bw for subclasses.
 */
package qline.tools;

import qline.browser.BrowserWindow;

public abstract class BasicBrowserChangePosProc implements BrowserChangePosProc {
	protected BrowserWindow bw;
	@Override
	public void setBrowserWindow(BrowserWindow bw) {
		this.bw = bw;
	}
}
