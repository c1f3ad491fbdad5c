/*
 * Menu action that writes the record under the cursor in the parent browser to a PDF, using the
 * CODE argument, and opens that PDF only if writing succeeded.
 */
package kpir.pdf;

import kpir.gener.GManager;

import qline.basics.FinalRecord;
import qline.browser.BrowserWindow;
import qline.menu.DefaultMenuActionFunction;

public class RunPdfGener extends DefaultMenuActionFunction {
	
	private GManager manager;
	
	private BrowserWindow bw;
	
	public void run() {
		run(args.getString("CODE"));
	}
	
	private void run(String code) {
		manager = new GManager(mp, parentWindow);
		manager.setCode(code);
		
		bw = (BrowserWindow)parentWindow;
		
		// Without a current row there is nothing to print, so the action ends quietly.
		if (!bw.getTable().isCurrent()) return;
		FinalRecord current = bw.getTable().get();
		
		if (!manager.writeToPdf(current)) return;
		
		manager.openPdf();
	}
	
}
