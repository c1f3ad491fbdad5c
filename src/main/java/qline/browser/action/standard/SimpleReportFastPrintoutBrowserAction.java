/*
 * Prints a simple report straight from the browser by running a SimpleReportPrintBrowserAction
 * with the browser's modal parent, the browser, null and FinalRecord.ZERO.
 */
package qline.browser.action.standard;

import qline.basics.FinalRecord;
import qline.browser.action.BrowserWindowAction;
import qline.qwindows.engine.Window;
import qline.simplereport.SimpleReportPrintBrowserAction;

public class SimpleReportFastPrintoutBrowserAction extends BrowserWindowAction {

	public void run() {
		SimpleReportPrintBrowserAction printAction = new SimpleReportPrintBrowserAction ();
		printAction.setParams(Window.getModalParentFromWindow(bw), bw, null, FinalRecord.ZERO);
		printAction.run();
	}

}
