/*
 * Runnable that is told which browser it acts on before it runs.
 */
package qline.tools;

import qline.browser.BrowserWindow;

public interface BrowserChangePosProc extends Runnable {
	public void setBrowserWindow(BrowserWindow bw);
}
