/*
 * Shows an SRReport in a preview window instead of printing it. PagePrinter draws the pages into a
 * file print job in unscaled screen pixels, inset by the same margin as real printing. The window
 * is then given the file and the page offsets the job recorded. The temporary file is deleted once
 * the window call returns.
 */
package qline.simplereport.output.graphic;

import qline.application.Application;
import qline.basics.ProcessCommunicator;
import qline.io.File;
import qline.print.FilePrintJob;
import qline.print.PrintJob;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.Graphics;
import qline.scm.ModalParent;
import qline.simplereport.PageSize;
import qline.simplereport.SRReport;
import qline.simplereport.output.SROutput;

public class PrintPreviewGraphicOutput implements SROutput {
	public static final String CODE = "GRAPHIC_PRINT_PREVIEW";

	@Override
	public String getCode() {
		return CODE;
	}

	@Override
	public Component getParamsComponent(Window w) {
		return null;
	}

	public String getName() {
		return Application.app.translate("SIMPLEREPORT", "Podgląd wydruku");
	}

	@Override
	public void checkParams(ProcessCommunicator pcomm) {
		//Always OK;
	}

	@Override
	public void run(SRReport report, ModalParent mp) {
		// A fixed relative file name is reused for every preview.
		File file = new File("_simpleReport.prn");
		FilePrintJob fpj = new FilePrintJob(file);
		PageSize ps = report.getSettings().getPageSize();
		PagePrinter pp = new PagePrinter(report);
		report.open();
		boolean first = true;
		// The first flag ensures at least one page even for an empty report.
		while (report.isCurrent() || first) {
			first = false;
			Graphics g = getNewPageGraphics(fpj, ps);
			// Sizes are in screen pixels with no scaling, reduced by the page margin to match the
			// inset graphics.
			pp.printNextPage(g,
				getPageWidth(ps),
				getPageHeight(ps),
					true, true, true);
		}
		fpj.end();
		report.dispose();
		// Page offsets are read only after end, once the job has finished writing every page.
		PrintPreviewWindow ppw = new PrintPreviewWindow(file, fpj.getPageOffsets(), ps);
		ppw.runCenter(mp, null);
		if (file.exists()) {
			file.delete();
		}
	}

	private int getPageWidth(PageSize ps) {
		// Example: a page 600 screen pixels wide leaves 560 after two 20-pixel margins.
		return ps.getWidthInScreenPx() - 2* PrintGraphicOutput.PAGE_MARGIN;
	}

	private int getPageHeight(PageSize ps) {
		return ps.getHeightInScreenPx() - 2 * PrintGraphicOutput.PAGE_MARGIN;
	}

	private Graphics getNewPageGraphics(PrintJob pj, PageSize ps) {
		return pj.newPage().create(
			PrintGraphicOutput.PAGE_MARGIN, PrintGraphicOutput.PAGE_MARGIN,
			getPageWidth(ps), getPageHeight(ps));

	}


}
