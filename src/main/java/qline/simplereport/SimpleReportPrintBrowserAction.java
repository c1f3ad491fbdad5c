/*
 * Prints the browser's current view: builds settings from the window's visible columns and order,
 * titled with the window title, and hands them to SRPrintoutAction together with the browser.
 */
package qline.simplereport;

import qline.browser.BrowserWindow;
import qline.menu.DefaultMenuActionFunction;
import qline.simplereport.settings.SRReportSettings;

public class SimpleReportPrintBrowserAction extends DefaultMenuActionFunction {
	public void run() {
		BrowserWindow bw = (BrowserWindow) parentWindow;		
		SRReportSettings settings = 
			SRReportCreator.createReportFromBrowser("SR_BROWSER_PRINTOUT", bw.getTitle(), bw);

		SRPrintoutAction action = new SRPrintoutAction(settings, bw, parentWindow, mp);
		action.run();
	}	
}
