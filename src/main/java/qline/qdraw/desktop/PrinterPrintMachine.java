/*
 * Prints a desktop element through a PrintJob2D, one page at a time. The constructor sets
 * everything up and starts the job: a non-interactive SuperDesktopWindow renders the element, a
 * DataFiller supplies per-page data, and this object is registered as the job's StreamPrintable.
 * next, doPrint and close share pageNo, result and the progress bar, and close ends the fill that
 * the constructor began.
 */
package qline.qdraw.desktop;

import qline.application.Application;
import qline.application.DictionariesEngine;
import qline.application.SimpleProgressBar;
import qline.basics.Param;
import qline.print.PageFormat;
import qline.print.PrintJob2D;
import qline.print.StreamPrintable;
import qline.qdraw.elements.DesktopElement;
import qline.qwindows.MessageWindow;
import qline.scm.Graphics;
import qline.scm.ModalParent;

public class PrinterPrintMachine implements StreamPrintable {
	
	private SuperDesktopWindow desktop;
	private DataFiller df;
	private int pages;
	private DictionariesEngine dictionariesEngine;
	private static final String context = "PrintMachine";

	private DesktopElement element;
	private boolean result = true;
	
	/**
	 * Starts at -1, so the first next moves it to 0, and doPrint then asks the filler for page
	 * pageNo+1.
	 */
	private int pageNo;
	private SimpleProgressBar spb = null; 
	private PrintJob2D pj = null; 
	private ModalParent mp;

	
	public PrinterPrintMachine(DesktopElement e, ModalParent mp) {
		desktop = new SuperDesktopWindow(new Param(e),false);
		element = e;
		
		df = new DataFiller(e);
		this.mp = mp;
		
		dictionariesEngine = Application.app.getDictionariesEngine();
		df.beginFill();
		
		pages = df.getNumberOfPages();
		pageNo = -1;
		
		boolean landscape = true;
		
		if (element.hasStyle(DesktopElement.STYLE_PRINTABLE)) {
			landscape = (element.pageOrientation.getInt() == DesktopElement.PAGE_ORIENTATION_LANDSCAPE); 
		}
		pj = Application.app.createPrintJob2D(mp);
		// Without a job, the fill begun above is ended here, and the constructor returns before
		// registering with any job or showing a progress bar.
		if (pj == null) {
			df.endFill();
			
			Application.app.messageBox(
					mp,
					Application.app.translate("QM_LABELS","Błąd"),
					Application.app.translate("QM_LABELS","drukowanie nie powiodło się"),
					MessageWindow.STYLE_OK
			);
			result = false;
			return;
		}
		pj.setOrientation(landscape?23:26);
		// This object must be set as the stream printable before doPrint starts the job.
		pj.setStreamPrintable(this);
		
		
		spb = new SimpleProgressBar(mp,Application.app.translate("QM_LABELS","Drukowanie..."),pages,true);
		spb.run();
		
		pj.doPrint();
	}
	
	private String trans(String text) {
		return dictionariesEngine.translate(context, text); 
	}

	public void doPrint(Graphics g) {
		PageFormat pf = pj.getPageFormat();
		
		// On a confirmed cancel the bar is dropped and result cleared, but this page is still
		// filled and printed; the stop only takes effect in next. A refused cancel clears the flag
		// and restarts the bar.
		spb.inc();
		if (spb.isCanceled()) {
			spb.stop();
			if (askToCancel()) {
				spb = null;
				result = false;
			}
			else {
				spb.setCanceled(false);
				spb.run();
			}
		}
		
		df.fillPage(pageNo+1);
		
		int sizex = pf.getRealMMPageSize().getW();
		int sizey = pf.getRealMMPageSize().getH();
		
		int marginl = 0;
		int marginu = 0;

		double ratio;
		
		// ratio is millimetres per printer pixel, taken from the page height, and print receives
		// its inverse, pixels per millimetre. Example: 297 mm over 3508 px gives about 0.0847, a
		// scale of about 11.8.
		ratio = ((double)sizey) / pf.getPixelPageSize().getH();
		
		if (element.pageResizingType.getInt() == DesktopElement.PAGE_RESIZE_TO_FIT) {
			g = pf.getImageableGraphics(g);
			sizex = pf.getRealMMPageSize().getW();
			sizey = pf.getRealMMPageSize().getH();
			// Sizes only grow to the element's size, compared directly in millimetres, and the
			// larger ratio wins so that both axes fit. Example: a 400 mm wide element on a 210 mm,
			// 2480 px page gives ratio2 about 0.161 against 0.0847, so 400 mm spans 2480 px.
			if (element.width.getDouble() > sizex) {
				sizex = (int) element.width.getDouble(); 
			}
			if (element.height.getDouble() > sizey) {
				sizey = (int) element.height.getDouble(); 
			}
			
			double ratio1 = ((double)sizey) / pf.getPixelPageSize().getH();
			double ratio2 = ((double)sizex) / pf.getPixelPageSize().getW();
			ratio = Math.max(ratio1, ratio2); 
		}
		else
			if (element.pageResizingType.getInt() == DesktopElement.PAGE_PRESERVE_SIZE) {
				if (element.pageOffsetDetermination.getInt() == DesktopElement.PAGE_OFFSET_AUTOMATIC) {	
					marginl = pf.getUpperLeftCornerInPixels().getX();
					marginu = pf.getUpperLeftCornerInPixels().getY();
				}
				else
					if (element.pageOffsetDetermination.getInt() == DesktopElement.PAGE_OFFSET_USER_DEFINED) {
						marginl = (int)(1.0/ratio * element.pageXoffset.getInt());
						marginu = (int)(1.0/ratio * element.pageYoffset.getInt());
					}
				// g's origin is the paper's corner, so the printer's own margin (the imageable corner)
				// is already allowed for, as the automatic margins ask; a margin given by hand takes
				// its place and moves the drawing by the difference.
				g.translate(pf.getUpperLeftCornerInPixels().getX() - marginl, pf.getUpperLeftCornerInPixels().getY() - marginu);
			}
		

		desktop.print(g,1.0/ratio);
	}
	
	
	/**
	 * pageNo is advanced before the check, so with 3 pages this returns true for pageNo 0, 1 and 2
	 * and false at 3. A cleared result stops at once, without advancing.
	 */
	public boolean next() {
		System.out.println("NEXT enter:pageNo:"+pageNo+" pages:"+pages);
		if (!result) return false;
		pageNo++;
		if (pages <= pageNo) return false;
		System.out.println("NEXT true");
		return true;
	}
	
	public void close() {
		df.endFill();
		if (spb != null) spb.stop();
		spb = null;
		
	}
	
	private boolean askToCancel() {
		if (
			MessageWindow.YES == Application.app.messageBox(
				mp,
				Application.app.translate("QM_LABELS","Drukowanie zatrzymane"),
				Application.app.translate("QM_LABELS","Czy na pewno chcesz przerwać drukowanie?"),
				MessageWindow.STYLE_YES_NO
			)
		    ) {
				return true;
			}
		return false;
	}

	public boolean getResult() {
		return result;
	}
}
