/*
 * Runs the simple report editor for this browser, passing the browser's modal parent, the browser
 * itself, null and FinalRecord.ZERO as its parameters.
 */
package qline.browser.action.standard;

import qline.basics.FinalRecord;
import qline.browser.action.BrowserWindowAction;
import qline.qwindows.engine.Window;
import qline.simplereport.SimpleReportEditorAction;

public class SimpleReportEditorBrowserAction extends BrowserWindowAction {

	public void run() {
		SimpleReportEditorAction editor = new SimpleReportEditorAction ();
		editor.setParams(Window.getModalParentFromWindow(bw), bw, null, FinalRecord.ZERO);
		editor.run();
	}
}
