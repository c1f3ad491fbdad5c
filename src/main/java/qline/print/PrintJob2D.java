/*
 * Prints through java.awt.print by registering itself as the Printable of a PrinterJob. For each
 * page Java requests, it wraps the Graphics in the application's Graphics and delegates to the
 * application Printable set by the caller. The page format starts from the printer's default with
 * margins removed and is then validated by the job. Each change is registered again through
 * setPageFormat.
 */
package qline.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import qline.basics.Basic;
import qline.scm.ScreenGraphics;

import sun.print.PeekGraphics;

public class PrintJob2D implements java.awt.print.Printable {

	private Printable printable;
	private PrinterJob javaPrinterJob = PrinterJob.getPrinterJob();
	private PageFormat pg = new PageFormat(javaPrinterJob.defaultPage());

	/**
	 * Resolution in dpi.
	 */
	static final int DPI = 600;

	public static final int PRINT_RESULT_PAGE_OK = 213;
	public static final int PRINT_RESULT_NO_SUCH_PAGE = 233;

	public PrintJob2D() {
		pg.setNoMargins();
		setPageFormat(pg);
		// Validation may adjust the zero-margin area to what the printer allows, so the validated
		// copy replaces it and is registered again.
		pg = validatePage(pg);
		setPageFormat(pg);
	}

	public boolean getDialog() {
		return javaPrinterJob.printDialog();
	}	

	public PageFormat getPageFormat() {
		return pg;
	}

	public void setPageFormat(PageFormat pf) {
		pg = pf;
		javaPrinterJob.setPrintable(this, pf.getJavaPageFormat());
	}

	public void setPrintable(Printable printable) {
		this.printable = printable;
	}
	
	public void setStreamPrintable(StreamPrintable streamPrintable) {
		this.printable = new StreamPrinter(streamPrintable);
	}

	public void doPrint() {
		if(printable == null) {
			Basic.error("Printing requested whith no Printable object set!");
		}
		try {
			javaPrinterJob.print();
		} catch (PrinterException e) {
			e.printStackTrace();
			Basic.error("Print Error!");
		}
	}
	
	public int print(java.awt.Graphics graphics, java.awt.print.PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;
		// True when Java hands over its PeekGraphics; the printable receives this as its virtual
		// flag.
		boolean virtual = (g2 instanceof PeekGraphics);
		// Lets the printable draw in 600-dpi pixels: 600 units become 72 points, one inch.
		g2.scale(72.0/DPI, 72.0/DPI);
		qline.scm.Graphics g = new ScreenGraphics(graphics, false);
		int res = printable.doPrint(g, pageIndex, virtual);
		g.dispose();
		if(res == PRINT_RESULT_PAGE_OK) {
			return java.awt.print.Printable.PAGE_EXISTS;
		}
		else if(res == PRINT_RESULT_NO_SUCH_PAGE) {
			return java.awt.print.Printable.NO_SUCH_PAGE;
		}
		else {
			// Any other result returns -1, which is neither of Java's two page constants.
			return -1;
		}
	}
	
	public PageFormat validatePage(PageFormat pf) {
		return new PageFormat(javaPrinterJob.validatePage(pf.getJavaPageFormat()));
	}
	
	public void setOrientation(int orientation) {
		PageFormat pf = getPageFormat();
		pf.setOrientation(orientation);
		// Margins are cleared again after the orientation change, then the format is validated and
		// registered, as in the constructor.
		pf.setNoMargins();
		setPageFormat(pf);
		pf = validatePage(pf);
		setPageFormat(pf);
	}
}
