/*
 * Draws an SRReport as a bordered table, one page per call to printNextPage, in screen units. The
 * constructor fixes column positions, fonts and a shared row height. Each page call resets the
 * vertical offset, draws an optional title and column header, and then moves the report cursor
 * forward line by line while enoughPlaceOnThisPage allows. It finishes with a closing rule and an
 * optional centred end note and page footer. The flags firstLineOnPage, firstInGroup and
 * lastLineWasNormal carry state between lines, deciding where horizontal rules go around sums. The
 * caller must open the report before the first page and keep calling while it is current.
 */
package qline.simplereport.output.graphic;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.Money;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Region;
import qline.simplereport.SRReport;
import qline.simplereport.SRReportLine;
import qline.simplereport.settings.SRColumnAlignment;
import qline.simplereport.settings.SRColumnFunction;
import qline.win.Win;

public class PagePrinter {
	private SRReport report;
	private int pageNo;
	private boolean firstLineOnPage;
	/**
	 * Vertical offset of the next drawing position on the current page, measured from the top of
	 * the page graphics.
	 */
	private int hTakenOnThisPage;
	private boolean firstInGroup;
	private boolean lastLineWasNormal;

	private static final int GROUP_MARGIN = 10;
	private static final Font REPORT_FONT = Win.DEFAULT_FONT;
	private static final int FOOTER_HEIGHT =
		Win.getScreenFontMetrics(REPORT_FONT).getHeight();

	private int colWidths[];
	private int colX1s[];
	private Font colFonts[];
	private FontMetrics colFontMetrics[];
	/**
	 * Tallest font unit height among all columns, used as the height of every row.
	 */
	private int rowHeight;
	private Colorizer colorizer;



	public PagePrinter(SRReport report) {
		this(report, null);
	}

	public PagePrinter(SRReport report, Colorizer colorizer) {
		this.colorizer = colorizer;
		this.report = report;
		pageNo = 0;
		rowHeight = 0;

		colWidths = new int[report.getSettings().getColumnCount()];
		colX1s = new int[report.getSettings().getColumnCount()];
		colFonts = new Font[report.getSettings().getColumnCount()];
		colFontMetrics = new FontMetrics[report.getSettings().getColumnCount()];
		int currentX1 = 0;
		for (int i = 0; i < report.getSettings().getColumnCount(); i++) {
			colFonts[i] = report.getSettings().getColumn(i).getFont();
			colFontMetrics[i] = Win.getScreenFontMetrics(
				report.getSettings().getColumn(i).getFont());
			Dimension d = Win.getScreenFontUnit(
				report.getSettings().getColumn(i).getFont());
			Dimension stdD = Win.DEFAULT_UNIT;
			// Width comes from the default unit rather than the column font. With a unit width of
			// 7 and column widths of 10 and 5, colWidths becomes 70 and 35 and colX1s becomes 0
			// and 70.
			colWidths[i] = stdD.getW() * report.getSettings().getColumn(i).getWidth();
			colX1s[i] = currentX1;
			currentX1 += colWidths[i];
			rowHeight = rowHeight < d.getH() ? d.getH() : rowHeight;
		}
	}

	/**
	 * Each call starts a new page number, so the page footer counts calls. The report cursor is
	 * left on the first line that did not fit, and the next call resumes from it.
	 */
	public void printNextPage(Graphics g, int pageWidth,
			int pageHeight, boolean withTitle, boolean withTableHeader, boolean
			withPageCount) {
		initNewPage();
		g.setColor(Color.BLACK);

		if (withTitle && pageNo == 1) {
			printReportTitle(g, pageWidth);
		}

		if (withTableHeader) {
			printTableHeader(g);
		}
		
		while (report.isCurrent()
			&& enoughPlaceOnThisPage(pageHeight, report.getLine())) {
			printLine(g, report.getLine());
			report.next();
		}

		// A page whose last row is a normal line has no bottom border yet, so a rule closes the
		// table here.
		if (lastLineWasNormal) {
			printHorizontalLine(g);
		}

		if (withPageCount) {
			// The end note is drawn only once every line has been printed. It still sits above the
			// footer, because the footer resets the offset.
			if (!report.isCurrent()) {
				printEndOfPrintout(g, pageWidth);
			}
		
			printFooter(g, pageWidth, pageHeight);
		}
	}

	private void printEndOfPrintout(Graphics g, int pageWidth) {
		printDescString(g, pageWidth,
 			Application.app.translate("SIMPLEREPORT", "Koniec wydruku"));
		hTakenOnThisPage += GROUP_MARGIN;
	}

	private void printReportTitle(Graphics g, int pageWidth) {
		printDescString(g, pageWidth, report.getSettings().getName());
		hTakenOnThisPage += GROUP_MARGIN;
	}

	private void printLine(Graphics g, SRReportLine line) {
		// Normal rows have no bottom border, so a rule is drawn above a sum that follows one. At
		// the top of a page no rule is drawn.
		if (line.isSum() && !firstLineOnPage && lastLineWasNormal) {
			printHorizontalLine(g);
		}

		// A report sum gets an extra gap above it, which enoughPlaceOnThisPage already counts.
		if (line.isReportSum()) {
			hTakenOnThisPage += GROUP_MARGIN;
		}
		
		if (line.isSum()) {
			printSum(g, line);
		} else {
			printNormalLine(g, line);
		}

		firstLineOnPage = false;
	}
	
	private void printSum(Graphics g, SRReportLine line) {
		printSum(hTakenOnThisPage, g, line);
		hTakenOnThisPage += rowHeight + GROUP_MARGIN;
		// Setting firstInGroup makes the next normal line draw its own top rule.
		firstInGroup = true;
		lastLineWasNormal = false;
	}
	
	/**
	 * Only columns with a function get a cell, boxed on all four sides, so the remaining columns
	 * stay blank on the sum row. Because it takes an explicit y and does not move the offset,
	 * callers can draw a sum row at any height.
	 */
	public void printSum(int y, Graphics g, SRReportLine line) {
		for (int i = 0; i < report.getSettings().getColumnCount(); i++) {
			if (report.getSettings().getColumn(i).getFunction() != SRColumnFunction.NONE) {
				printCell(
					y,
					g,
					i,
					line.getValue(report.getSettings().getColumn(i).getId()),
					report.getSettings().getColumn(i).getAlignment(),
					true, true, true, true);
			}
		}
	}
	
	private void printNormalLine(Graphics g, SRReportLine line) {
		if (firstInGroup) {
			printHorizontalLine(g);
		}
		for (int i = 0; i < report.getSettings().getColumnCount(); i++) {
			// Every cell gets a left border and only the last column gets a right border, so each
			// column's left edge also closes the cell before it. Top and bottom rules come from
			// printHorizontalLine.
			printCell(
				hTakenOnThisPage,
				g,
				i,
				line.getValue(report.getSettings().getColumn(i).getId()),
				report.getSettings().getColumn(i).getAlignment(),
				false, false, true, isLastCol(i));
		}
		hTakenOnThisPage += rowHeight;
		firstInGroup = false;
		lastLineWasNormal = true;
	}

	/**
	 * Draws the rule at the current offset without moving it, so the next row's top edge lies on
	 * the rule.
	 */
	private void printHorizontalLine(Graphics g) {
		for (int i = 0; i < report.getSettings().getColumnCount(); i++) {
			g.drawLine(
				colX1s[i],
				hTakenOnThisPage,
				colX1s[i] + colWidths[i],
				hTakenOnThisPage);
		}
	}
		
	private void printFooter(Graphics g, int pageWidth, int pageHeight) {
		// The offset jumps to the bottom strip that enoughPlaceOnThisPage keeps free. After this
		// call getHeightTakenOnThisPage reports that position plus one font height.
		hTakenOnThisPage = pageHeight - FOOTER_HEIGHT;
		printDescString(g, pageWidth, getPageFooter());
	}
	
	private boolean isLastCol(int i) {
		if (i == report.getSettings().getColumnCount() - 1) {
			return true;
		} else {
			return false;
		}
	}
	
	private void printTableHeader(Graphics g) {
		for (int i = 0; i < report.getSettings().getColumnCount(); i++) {
			printCell(
				hTakenOnThisPage,
				g,
				i,
				report.getSettings().getColumn(i).getName(),
				SRColumnAlignment.LEFT,
				true, true, true, isLastCol(i));
		}
		// The header row is followed by a gap, and because firstInGroup is still true the first
		// normal line draws a rule under that gap.
		hTakenOnThisPage += rowHeight + GROUP_MARGIN;
	}

	private boolean enoughPlaceOnThisPage(
			int pageHeight, SRReportLine line) {
		// Group sums, report sums and normal lines need one GROUP_MARGIN beyond their row, and the footer space
		// is always kept free. Example: page 300, footer 16, row 14, margin 10: a normal line fits
		// while the offset is at most 260.
		int lineHeight = rowHeight;
		if (line.isGroupSum() || line.isNormalLine() || line.isReportSum()) {
			lineHeight += GROUP_MARGIN;
		}
		
		if (hTakenOnThisPage + lineHeight + FOOTER_HEIGHT <= pageHeight) {
			return true;
		} else {
			return false;
		}
	}
	
	private void initNewPage() {
		pageNo++;
		hTakenOnThisPage = 0;
		firstLineOnPage = true;
		firstInGroup = true;
	}

	/**
	 * The optional column colour is filled first and the graphics colour is restored afterwards,
	 * so borders and text keep the current colour. A null value prints as an empty cell.
	 */
	private void printCell(int y, Graphics g, int colNo, Object val,
			SRColumnAlignment align, boolean topBorder, boolean bottomBorder, boolean leftBorder,
			boolean rightBorder) {
		if (colorizer != null) {
			Color c = g.getColor();
			g.setColor(colorizer.getColorForColumn(colNo));
			g.fillRect(colX1s[colNo] + 1, y + 1, colWidths[colNo], rowHeight);
			g.setColor(c);
		}
		if (val == null) {
			val = "";
		}
		printCellBorders(y, g, colNo, topBorder, bottomBorder, leftBorder, rightBorder);
		if (val instanceof Money) {
			val = ((Money) val).toStringFull(',', '.');
		}
		printCellValue(y, g, colNo, val, align);
	}

	private void printDescString(Graphics g, int gWidth, String s) {
		int descWidth = Win.getScreenFontMetrics(REPORT_FONT).getWidth(s);
		// Centres the string across gWidth and places its baseline one ascent below the offset.
		// The offset then advances by the full font height.
		int x1 = (gWidth - descWidth) / 2;
		g.setFont(REPORT_FONT);
		g.drawString(s, x1, hTakenOnThisPage + Win.getScreenFontMetrics(
			REPORT_FONT).getAscent());
		hTakenOnThisPage += Win.getScreenFontMetrics(REPORT_FONT).getHeight();
	}

	private void printCellValue(int y, Graphics g, int colNo,
			Object val,	SRColumnAlignment align) {
		// The width is measured on the original text before any replacement. A Number, Money or
		// Date too wide for its column is swapped for a run of hash signs, which the clip then
		// cuts to the cell.
		int valWidth = colFontMetrics[colNo].getWidth(val.toString());
		if (valWidth > colWidths[colNo]
			&& (val instanceof Number || val instanceof Money || val instanceof Date)) {
			val = "#########################################";
		}
		int dx = 0;
		if (align == SRColumnAlignment.LEFT) {
			dx = 3;
		} else if (align == SRColumnAlignment.RIGHT) {
			// For a right-aligned overflowing value dx goes negative, so the hashes start left of
			// the cell and only their clipped tail shows. Example: column 70 and text 40 give dx
			// 28 for RIGHT and 15 for CENTER.
			dx = colWidths[colNo] - 2 - valWidth;
		} else if (align == SRColumnAlignment.CENTER) {
			dx = (colWidths[colNo] - valWidth) / 2;
		}
		// The clip is narrowed to the cell interior so long text cannot spill into neighbours, and
		// the saved region is restored afterwards so later drawing is unclipped.
		Region region = g.getClip();
		g.setFont(colFonts[colNo]);
		g.intersectClipWith(
			colX1s[colNo] + 3,
			y + 1,
			colWidths[colNo] - 4,
			rowHeight - 2);
		g.drawString(val.toString(), colX1s[colNo] + dx,
			y + colFontMetrics[colNo].getAscent());
		g.setClip(region);
	}

	private void printCellBorders(int y, Graphics g, int colNo,
			boolean topBorder, boolean bottomBorder, boolean leftBorder, boolean rightBorder) {
		if (leftBorder) {
			g.drawLine(
				colX1s[colNo],
				y,
				colX1s[colNo],
				y + rowHeight);
		}
		if (rightBorder) {
			g.drawLine(
				colX1s[colNo] + colWidths[colNo],
				y,
				colX1s[colNo] + colWidths[colNo],
				y + rowHeight);
		}
		if (topBorder) {
			g.drawLine(
				colX1s[colNo],
				y,
				colX1s[colNo] + colWidths[colNo],
				y);
		}
		if (bottomBorder) {
			g.drawLine(
				colX1s[colNo],
				y + rowHeight,
				colX1s[colNo] + colWidths[colNo],
				y + rowHeight);
			
		}
	}

	public int getHeightTakenOnThisPage() {
		return hTakenOnThisPage;
	}

	private String getPageFooter() {
		return Application.app.translate("SIMPLEREPORT", "Strona %s", "" + pageNo);
	}

}
