/*
 * Prints a desktop window one page at a time as a StreamPrintable. next moves to the next page,
 * stopping at the DataFiller's page count or on cancel, and has the filler load that page. doPrint
 * then draws the desktop at a scale of page-size height over real millimetre height.
 */
package qline.qdraw.desktop;

import qline.application.SimpleProgressBar;
import qline.print.PrintJob2D;
import qline.print.StreamPrintable;
import qline.scm.Graphics;

public class DesktopStreamPrinter implements StreamPrintable  {
	
	private SuperDesktopWindow desktop;
	private DataFiller df;
	private SimpleProgressBar smp;
	private int pages;
	private int actualPage;
	private PrintJob2D printJob;
	
	public DesktopStreamPrinter(SuperDesktopWindow desktop, DataFiller df, SimpleProgressBar smp, PrintJob2D printJob) {
		this.desktop = desktop;
		this.df = df;
		this.smp = smp;
		this.desktop = desktop;
		this.actualPage = 0;
		pages = df.getNumberOfPages();
		this.printJob = printJob;
	}
	
	public void doPrint(Graphics g) {
		PrintJob2D pj = printJob;
    double ratio = 0;
    pj.getPageFormat().getRealMMPageSize().getW();
    int sizey = pj.getPageFormat().getRealMMPageSize().getH();
    // With a real height of 297 mm and a page height of 842, the scale passed is 842/297, about
    // 2.83.
    ratio =  (double)sizey / (pj.getPageFormat().getPageSize().getH());
    desktop.print(g, 1/ratio);
	}

	public boolean next() {
		// Pages are counted from 1: with 3 pages, next returns true three times, filling pages 1,
		// 2 and 3.
		if(smp.isCanceled() || actualPage==pages) return false;
		actualPage++;
		smp.inc();
		df.fillPage(actualPage);
		
		return true;
	}

}
