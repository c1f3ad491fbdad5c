/*
 * Passes through the wrapped report's lines and, after the last one, yields one extra line. That
 * line holds each function column's function applied to the raw values collected from normal
 * lines. onSumRec marks that the cursor stands on that extra line. sum keeps a list of collected
 * values per column id, which setFirst resets.
 */
package qline.simplereport;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.simplereport.settings.SRColumnSettings;

public class SRReportSumReport extends SRTunnelReport {
	private boolean onSumRec = false;
	private Record sum = new Record();

	public SRReportSumReport(SRReport report) {
		super(report);
	}

	public void setFirst(){
		super.setFirst();
		sum = new Record();
	}

	public SRReportLine getLine() {
		if (onSumRec)
			return getSum();
		return getNormalLine();
	}

	private SRReportLine getNormalLine() {
		return super.getLine();
	}

	private SRReportLine getSum() {
		Record sumRec = new Record();
		// getColsToSum picks every column whose function is non-null, which includes NONE.
		ReadOnlyArray cols = getColsToSum();
		for (int i = 0; i < cols.getSize(); i++) {
			String id = ((SRColumnSettings) cols.get(i)).getId();
			Array values = (Array) this.sum.get(id);
			// A column with no collected values still has its function evaluated, on an empty
			// array.
			if (values == null)
				values = new Array();
			sumRec.put(id, ((SRColumnSettings) cols.get(i)).getFunction()
					.eval(values, this.getCTL(id)));
		}

		return new SRReportSumLine(sumRec, this);
	}

	private void addLineToSumRec(SRReportLine line) {
		ReadOnlyArray cols = getColsToSum();
		for (int i = 0; i < cols.getSize(); i++) {
			String id = ((SRColumnSettings) cols.get(i)).getId();
			Array values = (Array) this.sum.get(id);
			if (values == null) {
				values = new Array();
				sum.put(id, values);
			}
			values.add(line.getRawValue(id));
		}
	}

	private ReadOnlyArray getColsToSum() {
		Array result = new Array();
		for (int i = 0; i < this.report.getSettings().getColumnCount(); i++) {
			if(report.getSettings().getColumn(i).getFunction() != null)
				result.add(report.getSettings().getColumn(i));
		}
		return result;
	}

	public void next() {
		// Collects the current line's raw values before advancing; group sums and other non-normal
		// lines are skipped.
		if (super.isCurrent()) {
			if (super.getLine().isNormalLine())
				this.addLineToSumRec(super.getLine());
			super.next();
		}

		if (!super.isCurrent()) {
			if (!onSumRec)
				onSumRec = true;
			else
				onSumRec = false;
		}
	}

	public boolean isCurrent() {
		if (!super.isCurrent() && !onSumRec)
			return false;
		return true;
	}
}
