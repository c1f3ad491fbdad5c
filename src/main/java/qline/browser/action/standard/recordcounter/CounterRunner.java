/*
 * Runs a record count as a Runnable. It builds a Counter over the table source, counts under the
 * modal parent, then shows the result window centred over the parent window. The browser-window
 * constructor takes all three values from that one window.
 */
package qline.browser.action.standard.recordcounter;

import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

/**
 * Runs counting for a table source (creating appropriate objects for it)
 *
 */
public class CounterRunner implements Runnable {

	private ModalParent mp;
	
	private Window parentWindow;
	
	private TableSource ts;
	
	public CounterRunner(BrowserWindow bw) {
		this(bw.getTableSource(),Window.getModalParentFromWindow(bw),bw);
	}
	
	public CounterRunner(TableSource ts, ModalParent mp, Window parentWindow) {
		this.ts=ts;
		this.mp=mp;
		this.parentWindow=parentWindow;
	}
	
	public void run() {
		Counter c = new Counter(ts);
		c.count(mp);
		CountResultWindow crw = new CountResultWindow(c,ts.getTabDefinitionBlock());
		crw.runCenter(mp, parentWindow);
	}
	
}
