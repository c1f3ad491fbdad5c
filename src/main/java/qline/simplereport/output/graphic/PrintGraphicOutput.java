/*
 * Sends an SRReport straight to a printer. A print job is created for the report's page size, and
 * each page's graphics is inset by a margin and wrapped in scaling so that PagePrinter can keep
 * drawing in screen units. The page width and height passed to PagePrinter are scaled back down
 * from printer units to match. If the print dialog gives no job, nothing is opened or printed.
 */
package qline.simplereport.output.graphic;

import qline.application.Application;
import qline.basics.ProcessCommunicator;
import qline.print.PrintJob;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.DefaultGraphicsScaling;
import qline.scm.Graphics;
import qline.scm.ModalParent;
import qline.scm.ScalingGraphics;
import qline.simplereport.PageSize;
import qline.simplereport.SRReport;
import qline.simplereport.output.SROutput;

public class PrintGraphicOutput implements SROutput {
	public static final int PAGE_MARGIN = 20;

	@Override
	public String getCode() {
		return "GRAPHIC_PRINT";
	}

	@Override
	public Component getParamsComponent(Window w) {
		return null;
	}

	@Override
	public void checkParams(ProcessCommunicator pcomm) {
		//Always OK
	}

	public String getName() {
		return Application.app.translate("SIMPLEREPORT", "Drukarka");
	}

	@Override
	public void run(SRReport report, ModalParent mp) {
		PageSize ps = report.getSettings().getPageSize();
		PrintJob pj = Application.app.createPrintJob(mp, ps.isLandscape());
		// Returns before report.open, so a cancelled job leaves the report untouched.
		if (pj == null) {
			return;
		}
		// The job is attached to the page size before the margin and scale conversions that
		// follow.
		ps.setPrintJob(pj);
		PagePrinter pp = new PagePrinter(report);
		report.open();
		boolean first = true;
		// The first flag forces at least one page, so an empty report still prints a page with
		// title, header and footer.
		while (report.isCurrent() || first) {
			first = false;
			Graphics g = getNewPageGraphics(pj, ps);
			pp.printNextPage(g,
				ps.scaleDown(getPageWidth(pj, ps)),
				ps.scaleDown(getPageHeight(pj, ps)),
				true, true, true);
		}
		pj.end();
		report.dispose();
	}


	private int getPageWidth(PrintJob pj, PageSize ps) {
		// Margins are scaled up into printer units and removed from both sides.
		return pj.getPageSize().getW() - 2 * ps.scaleUp(PAGE_MARGIN);
	}

	private int getPageHeight(PrintJob pj, PageSize ps) {
		return pj.getPageSize().getH() - 2 * ps.scaleUp(PAGE_MARGIN);
	}

	private Graphics getNewPageGraphics(PrintJob pj, PageSize ps) {
		// The sub-graphics starts at the scaled margin with the reduced size. The same scale is
		// used on both axes so the drawing keeps its proportions.
		return new ScalingGraphics(
				pj.newPage().create(
						ps.scaleUp(PAGE_MARGIN)
						,ps.scaleUp(PAGE_MARGIN)
						,getPageWidth(pj, ps)
						,getPageHeight(pj, ps)
				),
				new DefaultGraphicsScaling(ps.getScale(pj), ps.getScale(pj))
		);
	}


}
