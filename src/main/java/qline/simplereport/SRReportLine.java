/*
 * Base for report lines: holds one record and the report it belongs to. It turns raw field values
 * into display values using the MASK column of the field's table line from that report. Subclasses
 * only override the is* flags to say which kind of line they are.
 */
package qline.simplereport;

import qline.basics.Date;
import qline.basics.Money;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.config.ConfigTableFieldMASK;

public abstract class SRReportLine {
	protected Record data;
	protected SRReport report;

	public boolean isGroupSum() {
		return false;
	}

	public boolean isNormalLine() {
		return false;
	}

	public boolean isReportSum() {
		return false;
	}

	/**
	 * A line counts as a sum when either sum flag is set; data lines return false for both.
	 */
	public boolean isSum() {
		return isGroupSum() || isReportSum();
	}

	public SRReportLine(ReadOnlyRecord data, SRReport report) {
		// Wraps the given read-only record in a new Record, which putValue writes into.
		this.data = new Record(data);
		this.report = report;
	}

	public Object getRawValue(String fieldId) {
		return data.get(fieldId);
	}
	
	public Object getValue(String fieldId) {
		if (getRawValue(fieldId) == null)
			return null;
		// The mask comes from the table line the report returns for this field id.
		ConfigTableFieldMASK mask = (ConfigTableFieldMASK) report
				.getCTL(fieldId).getColumn("MASK");

		if (mask == null)
			return getRawValue(fieldId);

		try{
		if (mask.getMask() == ConfigTableFieldMASK.MASK_DATE)
			return new Date(
					((Long) getRawValue(fieldId)).longValue());

		if (mask.getMask() == ConfigTableFieldMASK.MASK_TIME)
			return new Time(
					((Long) getRawValue(fieldId)).longValue());

		if (mask.getMask() == ConfigTableFieldMASK.MASK_MONEY)
			return new Money(((Double) getRawValue(fieldId))
					.doubleValue());

		// Checkbox: zero shows as null, which getValueAsString turns into an empty string, and any
		// other value shows as "Tak".
		if (mask.getMask() == ConfigTableFieldMASK.MASK_CHECKBOX) {
			return (((Long) getRawValue(fieldId)).longValue() == 0) ? null
					: "Tak";
		}
		
		// maski z listą wartości: tekst do wyświetlenia leży na parzystych pozycjach tablicy
		if (mask.getMask() == ConfigTableFieldMASK.MASK_LLIST ||
			mask.getMask() == ConfigTableFieldMASK.MASK_ENUM ||
			mask.getMask() == ConfigTableFieldMASK.MASK_RADIOH ||
			mask.getMask() == ConfigTableFieldMASK.MASK_RADIOV) {
			// Example: raw value 2 reads array position 4, since list arrays hold display text at
			// even positions.
			return mask.getArray().get(((Long) getRawValue(fieldId)).intValue() * 2);
		}
		
		return getRawValue(fieldId);
		}catch(Throwable e){
			return  getRawValue(fieldId);
		}
	}

	public String getValueAsString(String fieldId) {
		// A null value becomes an empty string; getValue runs twice here.
		return getValue(fieldId) == null ? "" : getValue(fieldId).toString();
	}

	public void putValue(String fieldId, Object val) {
		this.data.put(fieldId, val);
	}

	public String toString() {
		return "ReportLine with data: " + data;
	}
}
