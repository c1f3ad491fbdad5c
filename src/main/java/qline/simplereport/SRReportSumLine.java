/*
 * A line carrying the whole-report summary values; only its isReportSum flag is set.
 */
package qline.simplereport;

import qline.basics.ReadOnlyRecord;

public class SRReportSumLine extends SRReportLine {
	public SRReportSumLine(ReadOnlyRecord data, SRReport report) {
		super(data, report);
	}
	
	public boolean isReportSum(){
		return true;
	}
}
