/*
 * Report line that carries a group's aggregated values and reports itself as a group sum.
 */
package qline.simplereport;

import qline.basics.ReadOnlyRecord;

public class SRGroupSumLine extends SRReportLine{
	public SRGroupSumLine(ReadOnlyRecord data, SRReport report){
		super(data,report);
	}
	
	public boolean isGroupSum(){
		return true;
	}
}
