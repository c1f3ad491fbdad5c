/*
 * Loads the period records from the VOC_PERIOD table into an ordered list and answers lookups by
 * index, key, date or Period object. Almost every lookup calls load() first, so the list is
 * re-read from the database on each call. The current period is cached separately and defaults to
 * the last loaded period until it is set or dumped.
 */
package kpir;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.database.BufferedTable;
import qline.database.Table;
import qline.database.Transaction;

public class PeriodManager
{
	public final static String BASE_PERIOD = "VOC_PERIOD";
	
	public final static String FLD_PERIOD_KEY = "PERIOD";
	public final static String FLD_PERIOD_YEAR = "YEAR";
	public final static String FLD_PERIOD_MONTH = "MONTH";
	public final static String FLD_PERIOD_DATE_FROM = "DATE_FROM";
	public final static String FLD_PERIOD_DATE_TO = "DATE_TO";
	public final static String FLD_PERIOD_NAME = "NAME";
	public final static String FLD_PERIOD_STATE = "STATE";
	
	private Array periods = null;
	private Period currentPeriod = null;

	public PeriodManager()
	{
	}

	public void load()
	{
		// The transaction comes from the base node of the period table and is disposed here, once
		// loading is done.
		Transaction tr = Application.app.getBaseTabDefBlock(BASE_PERIOD).getBaseNode().createTransaction();
		load( tr );
		tr.dispose();
	}

	/**
	 * The caller owns the transaction passed in, and only the opened table is disposed. Records
	 * are added in the table's order under the PERIOD key index, so index 0 is the first period.
	 */
	public void load( Transaction tr )
	{
		periods = new Array();
		Table t = tr.openTable(BASE_PERIOD, Array.createOneElementArray(FLD_PERIOD_KEY));
		t = new BufferedTable(t);
		for (t.setFirst(); t.isCurrent(); t.next())
		{
			addPeriod(t.get());
		}
		t.dispose();
	}
	
	public void dumpPeriods()
	{
		periods = null;
	}
	private void addPeriod(FinalRecord periodRec)
	{
		periods.add( new Period(periodRec) );
	}
	
	public Period getLastPeriod()
	{
		load();
		if(periods.getSize() == 0) return null;
		return (Period)periods.get(periods.getSize()-1);
	}
	public Period getFirstPeriod()
	{
		load();
		if(periods.getSize() == 0) return null;
		return (Period)periods.get(0);
	}
	public Period getPeriod(int i)
	{
		load();
		if(i >= periods.getSize() || i < 0) return null;
		return (Period)periods.get(i);
	}
	public Period getPeriod(String key)
	{
		load();
		int i = findPeriod(key);
		if(i == -1) return null;
		return (Period)periods.get(i);
	}
	public Period getPeriod(Date d)
	{
		load();
		int i = findPeriod(d);
		if(i == -1) return null;
		return (Period)periods.get(i);
	}
	public int findPeriod(Period p)
	{
		load();
		for(int i=0; i < periods.getSize();i++)
		{
			// Matching uses Period.equals, which compares keys.
			if(getPeriod(i).equals(p)) return i;
		}
		return -1;
	}
	public int findPeriod(String key)
	{
		load();
		for(int i=0; i < periods.getSize();i++)
		{
			if(getPeriod(i).getKey().equals(key)) return i;
		}
		return -1;
	}
	public int findPeriod(Date date)
	{
		load();
		for(int i=0; i < periods.getSize();i++)
		{
			if(getPeriod(i).isInPeriod(date)) return i;
		}
		return -1;
	}
	public int getPeriodCount() { load(); return periods.getSize(); }
	
	public Period getCurrentPeriod()
	{
		// When no periods exist, count-1 is -1 and getPeriod returns null, so the cache stays
		// empty and is tried again on the next call.
		if(currentPeriod == null)
		{
			int count = getPeriodCount();
			currentPeriod = getPeriod(count-1);
		}
		return currentPeriod;
	}
	public int getYear() {
		return getFirstPeriod().getDateFrom().getYear();
	}
	public boolean isFirstPeriod(Period p) {
		Period first = getFirstPeriod();
		return first != null && first.equals(p);
	}
	public Period getPreviousPeriod(Period p) {
		if(isFirstPeriod(p)) return null;
		int i = findPeriod(p);
		// If p is not in the list, findPeriod gives -1; i becomes -2 and getPeriod returns null.
		i--;
		return getPeriod(i);
	}
	public void setCurrentPeriod(Period p) {
		currentPeriod = p;
	}
	/**
	 * Clears both the loaded list and the cached current period, so the next getCurrentPeriod
	 * falls back to the last period.
	 */
	public void dumpCurrentPeriod() { dumpPeriods(); currentPeriod = null; }
}
