/*
 * Marks a line as a normal data line, the only kind that sum layers collect.
 */
package qline.simplereport;

import qline.basics.ReadOnlyRecord;

public class SRReportDataLine extends SRReportLine {
	
	public boolean isNormalLine() {
		return true;
	}

	public SRReportDataLine(ReadOnlyRecord data, SRReport report) {
		super(data, report);
	}

}
