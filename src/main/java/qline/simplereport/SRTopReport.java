/*
 * Caches at most topNRows lines from the wrapped report at construction, opening and disposing
 * that report during the constructor, then serves the cached lines by index.
 */
package qline.simplereport;

import qline.basics.Array;

public class SRTopReport extends SRTunnelReport {
	private int pointer = 0;
	private Array lines;

	public SRTopReport(SRReport report, int topNRows) {
		super(report);

		fillCachedLines(topNRows);
	}

	private void fillCachedLines(int n) {
		lines = new Array();
		report.open();
		// Stops early when the wrapped report has fewer lines; an n of zero or less caches
		// nothing.
		for (int i = 0; i < n && report.isCurrent(); i++) {
			this.lines.add(report.getLine());
			report.next();
		}

		report.dispose();
	}

	public void next() {
		pointer++;
	}

	public boolean isCurrent() {
		if (pointer < lines.getSize()) {
			return true;
		}
		return false;
	}

	public void setFirst() {
		pointer = 0;
	}

	/**
	 * Callers must check isCurrent first, since past the end the index is out of range.
	 */
	public SRReportLine getLine() {
		return (SRReportLine) lines.get(pointer);
	}
}
