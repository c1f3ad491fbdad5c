/*
 * Draws a scaled-down preview of a report on a canvas. setCurrentReport builds a report from a
 * copy of the settings, hands it with ROWS_IN_PREVIEW to SRTopReport, and opens it. paint runs
 * PainterProc, which prints the first page into an inset graphics region. If that page runs past
 * the preview area, PainterProc draws zig-zag cut marks and a sum line below them. The report and
 * the original settings are kept in fields shared by painting and sizing, and are replaced on each
 * setCurrentReport and disposed on doRootRemove.
 */
package qline.simplereport.output.graphic;

import qline.basics.Record;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.simplereport.SRDataSource;
import qline.simplereport.SRReport;
import qline.simplereport.SRReportCreator;
import qline.simplereport.SRReportLine;
import qline.simplereport.SRReportSumLine;
import qline.simplereport.SRTopReport;
import qline.simplereport.settings.SRColumnFunction;
import qline.simplereport.settings.SRReportSettings;
import qline.win.Win;

//TODO: totalne do przebudowania.

public class SRPreview extends Canvas {

	/**
	 * Preferred height; teeth, blank gap and sum line are placed relative to it.
	 */
	public static final int HEIGHT = 200;

	/**
	 * Width used when no report is set.
	 */
	public static final int WIDTH = 400;

	public static final int ROWS_IN_PREVIEW = 12;

	/**
	 * Effectively unbounded height for the body region and for the fill below the teeth.
	 */
	private static final int BIG_NUMBER = 1000;

	public static final int MARGIN = 5;

	private static final int TOOTH_WIDTH = 5;

	private static final int TOOTH_HEIGHT = 5;

	/**
	 * Vertical gap between the upper and lower tooth rows.
	 */
	private static final int BLANK_DISTANCE = 20;

	/**
	 * With the margin and gap, puts the upper teeth at 200 - 5 - 20 - 30 = 145.
	 */
	private static final int SUM_HEIGHT = 30;

	@Override
	protected void doRootRemove() {
		if (currentReport != null) {
			currentReport.dispose();
			currentReport = null;
		}
	}

	/**
	 * The previous report is disposed first, so every call releases the old one even when the new
	 * inputs are null.
	 */
	public void setCurrentReport(SRReportSettings settings, SRDataSource dataSource) {
		if (currentReport != null) {
			currentReport.dispose();
		}
		if (settings == null || dataSource == null) {
			currentReport = null;
		}
		else {
			// Building from toRecord() gives the preview its own settings object, separate from
			// the caller's.
			SRReportSettings settingsCopy = new SRReportSettings("COPY", settings.toRecord());
			currentReport = new SRTopReport(SRReportCreator.getReport(dataSource, settingsCopy),
					ROWS_IN_PREVIEW);
			currentReport.open();
		}
		// The original settings, not the copy, are kept; prepareSumLine reads them.
		this.settings = settings;

		// Width depends on the new report, so size is recomputed before repainting.
		doCountPrefSize();
		needPaint();
	}

	private SRReport currentReport;

	private SRReportSettings settings;

	/**
	 * Settings width times the unit width, e.g. 50 times 8 gives 400.
	 */
	private int getReportWidth() {
		return currentReport == null ? WIDTH : currentReport.getSettings().getWidth()
				* Win.DEFAULT_UNIT.getW();
	}

	private class PainterProc implements Runnable {

		private Graphics g;

		public PainterProc(Graphics g) {
			this.g = g;
		}

		@Override
		public void run() {

			g.setColor(Win.WINDOW_AREA_COLOR);
			// Clears the area first so an earlier, wider or longer preview leaves no trace.
			g.fillRect(0, 0, getReportWidth() + 2 * MARGIN, 1000);

			if (currentReport != null) {
				Graphics repBody = g.create(MARGIN, MARGIN, getReportWidth(), BIG_NUMBER);
				repBody.setColor(Color.BLACK);
				PagePrinter pp = new PagePrinter(currentReport);
				// Rewinds so every paint prints from the first row.
				currentReport.setFirst();
				pp.printNextPage(repBody, getReportWidth(), BIG_NUMBER, false, true, false);

				// Only when the page overflows does the sum line, drawn at y 175 of the body
				// region, replace the hidden rows.
				if (shouldPaintTeeth(pp)) {
					paintTeeth(g);
					paintSum(pp, repBody, HEIGHT - MARGIN - BLANK_DISTANCE);
				}

				repBody.dispose();
			}

		}

		/**
		 * Maps each aggregated column's id to its function's display name; columns with NONE are
		 * left out.
		 */
		private SRReportLine prepareSumLine() {
			Record r = new Record();
			for (int i = 0; i < settings.getColumnCount(); i++) {
				if (settings.getColumn(i).getFunction() != SRColumnFunction.NONE) {
					r.put(settings.getColumn(i).getId(), settings.getColumn(i).getFunction()
							.getName());
				}
			}
			return new SRReportSumLine(r, currentReport);
		}

		private void paintTeeth(Graphics g) {
			// paint teeth over the cut-off part of the report
			for (int teethWidthSum = 0; teethWidthSum < getReportWidth() + 2 * MARGIN; teethWidthSum += 2 * TOOTH_WIDTH) {
				// Each 10-wide step draws one upper and one lower V: p1 to p3 at y 145 dipping to
				// 150 at p2, repeated 20 lower. Works on the outer graphics, so the margins are
				// covered too.
				Point p1 = new Point(teethWidthSum, HEIGHT - MARGIN - BLANK_DISTANCE
						- SUM_HEIGHT);
				Point p2 = new Point(teethWidthSum + TOOTH_WIDTH, p1.getY() + TOOTH_HEIGHT);
				Point p3 = new Point(teethWidthSum + 2 * TOOTH_WIDTH, p1.getY());
				Point p4 = new Point(p1.getX(), p1.getY() + BLANK_DISTANCE);
				Point p5 = new Point(p2.getX(), p2.getY() + BLANK_DISTANCE);
				Point p6 = new Point(p3.getX(), p3.getY() + BLANK_DISTANCE);
				Point p7 = new Point(p4.getX(), BIG_NUMBER);
				Point p8 = new Point(p6.getX(), BIG_NUMBER);

				g.setColor(Win.CONTROL_AREA_COLOR);
				int[] xArray = new int[] { p1.getX(), p2.getX(), p3.getX(), p6.getX(), p5.getX(),
						p4.getX() };
				int[] yArray = new int[] { p1.getY(), p2.getY(), p3.getY(), p6.getY(), p5.getY(),
						p4.getY() };
				// Band between the two zig-zags.
				g.fillPolygon(xArray, yArray);

				g.setColor(Win.WINDOW_AREA_COLOR);
				int[] x2Array = new int[] { p4.getX(), p5.getX(), p6.getX(), p8.getX(), p7.getX() };
				int[] y2Array = new int[] { p4.getY(), p5.getY(), p6.getY(), p8.getY(), p7.getY() };
				// Hides everything below the lower zig-zag.
				g.fillPolygon(x2Array, y2Array);

				g.setColor(Color.DARK_GRAY);
				g.drawLine(p1, p2);
				g.drawLine(p2, p3);
				g.drawLine(p4, p5);
				g.drawLine(p5, p6);
			}
		}

		private boolean shouldPaintTeeth(PagePrinter pp) {
			// Threshold is 200 - 5 - 5 - 20 = 170.
			if (pp.getHeightTakenOnThisPage() > HEIGHT - MARGIN - TOOTH_HEIGHT - BLANK_DISTANCE) {
				return true;
			}
			return false;
		}

		private void paintSum(PagePrinter pp, Graphics g, int y) {
			g.setColor(Color.BLACK);

			pp.printSum(y, g, prepareSumLine());
		}

	}

	@Override
	protected void doCountPrefSize() {
		// Report width plus both margins, by the fixed height.
		setPrefSize(new Dimension(getReportWidth() + 2 * MARGIN, HEIGHT));
	}

	@Override
	protected void paint(Graphics g) {
		// Calling run() executes the painter in the calling thread.
		Thread painter = new Thread(new PainterProc(g));
		painter.run();
	}

}
