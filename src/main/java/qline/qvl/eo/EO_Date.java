/*
 * Gives scripts the current date, date formatting, and year, month and day extraction for
 * AutFunDate values.
 */
package qline.qvl.eo;

import qline.basics.AutFunDate;
import qline.basics.AutFunLong;
import qline.basics.AutFunString;
import qline.basics.Date;

public class EO_Date {
	public AutFunDate qtg_getCurrent() {
		return new AutFunDate(Date.getCurrent());
	}

	public AutFunString qtg_format(AutFunDate ad, AutFunString format) {
		// The format text is passed to AutFunDate.toString unchanged.
		return new AutFunString(ad.toString(format.toString()));
	}

	public AutFunLong qtg_giveOkres(AutFunDate data, AutFunLong okres) {
		// Any value other than 30 is returned as given. The value 30 is replaced by
		// Date.daysOfMonth for the date's year and month.
		if (okres.longValue() != 30) {
			return okres;
		}
		Date tmpDat = data.getDate();
		int month = Date.daysOfMonth(tmpDat.getYear(), tmpDat.getMonth());
		return new AutFunLong(month);
	}

	public AutFunLong qtg_getYear(AutFunDate data) {
		return new AutFunLong(data.getDate().getYear());
	}

	public AutFunLong qtg_getMonth(AutFunDate data) {
		return new AutFunLong(data.getDate().getMonth());
	}

	public AutFunLong qtg_getDay(AutFunDate data) {
		return new AutFunLong(data.getDate().getDay());
	}
}
