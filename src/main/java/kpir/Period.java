/*
 * Holds one accounting period read from a record: its date range, month, year, state and key. Two
 * periods are equal when their keys match.
 */
package kpir;

import qline.basics.Date;
import qline.basics.ReadOnlyRecord;

public class Period
{
	private Date from;
	private Date to;
	private int month;
	private int year;
	private String key;
	private boolean closed;

	/**
	 * Month names indexed from zero, so month 1 maps to the first entry.
	 */
	private static final String[] MONTH_NAMES = { "STYCZE\u0143", "LUTY", "MARZEC", "KWIECIE\u0143", "MAJ", "CZERWIEC",
	"LIPIEC", "SIERPIE\u0143", "WRZESIE\u0143", "PA\u0179DZIERNIK", "LISTOPAD", "GRUDZIE\u0143"};

	private static final String DELIM = " ";

	public Period(ReadOnlyRecord rec)
	{
		// A missing date field defaults to 0 before conversion to a Date.
		from = new Date(rec.getLong("DATE_FROM", 0));
		to = new Date(rec.getLong("DATE_TO", 0));
		month = rec.getInt("MONTH");
		year = rec.getInt("YEAR");
		// The numeric PERIOD field is kept as its decimal string, and equals compares on this key.
		key = new Integer(rec.getInt("PERIOD")).toString();
		// The period counts as closed only when STATE is exactly 1.
		closed = (rec.getLong("STATE",0) == 1);
	}

	public Date getDateFrom()	{ return from; }
	public Date getDateTo()		{ return to; }
	public String getKey()		{ return key; }
	public int getMonth()		{ return month; }
	public int getYear() 		{ return year; }
	/**
	 * Month 3 gives MARZEC, then a space, then the year.
	 */
	public String getName() 	{ return MONTH_NAMES[month-1]+DELIM+year; }

	public boolean isInPeriod(Date date)
	{
		// Both bounds are inclusive and compared by day number.
		if (date.getDayNumber() >= from.getDayNumber() && date.getDayNumber() <= to.getDayNumber()) return true;
		return false;
	}

	public boolean equals(Object obj)
	{
		if(!(obj instanceof Period)) return super.equals(obj);
		return ((Period)obj).getKey().equals(key);
	}

	public boolean isClosed() { return closed; }
	public String toString() { return getName(); }

}
