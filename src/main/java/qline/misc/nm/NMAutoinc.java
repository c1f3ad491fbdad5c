package qline.misc.nm;

import qline.basics.Date;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;

/**
 * The NM autoincrementer
 */
class NMAutoinc
{
	/**
	 * One row per evaluated range string. It holds the next number to hand out and the day of the
	 * last issue.
	 */
	public static final String TAB_STATE = "_NM_STATE";
	public static final String FLD_RANGE = "RANGE";
	public static final String FLD_NUMBER = "NUMBER";
	public static final String FLD_DATE = "DATE";
	
	private final String fCode;
	private final Transaction fTransaction;
	private final String fRange;
	private final boolean fChrono;
	private final long fStartFrom;
	private final Date fDate;
	
	/**
	 * The constructor.
	 * @param aCode the NM code.
	 * @param aTransaction Transaction object.
	 * @param aRange the range.
	 * @param aChrono true if running in chronological mode.
	 * @param aStartFrom the initial number to start from.
	 * @param aDate the related date.
	 */
	public NMAutoinc(String aCode,
		Transaction aTransaction,
		String aRange,
		boolean aChrono,
		long aStartFrom,
		Date aDate)
	{
		fCode = aCode;
		fTransaction = aTransaction;
		fRange = aRange;
		fChrono = aChrono;
		fStartFrom = aStartFrom;
		fDate = aDate;
	}
	
	/**
	 * Gets the next number.
	 * @return the next number.
	 * @throws NMException Numbering Machine standard exception. 
	 */
	public long getNextNumber()
		throws DBAccessException, ChronologyException, InsufficientDataException
	{
		// The table is disposed in the finally block even when numbering throws.
		Table t = fTransaction.openTable(TAB_STATE, FLD_RANGE);
		try
		{
			return _getNextNumber(t);
		}
		finally
		{
			t.dispose();
		}
	}
	
	/**
	 * Gets the next number.
	 * @return the next number.
	 * @throws NMException Numbering Machine standard exception. 
	 */
	private long _getNextNumber(Table t)
		throws DBAccessException, ChronologyException, InsufficientDataException
	{
		// A range seen for the first time gets a row. The search is repeated so the table is
		// positioned on the new row before it is read.
		if(!t.search(fRange))
		{
			createRange(t);
			if(!t.search(fRange))
				throw new DBAccessException(fCode);
		}
		
		if(fChrono)
		{
			// A missing date reads as 0, so a row without one never blocks. An equal day passes;
			// only an earlier day fails.
			long ld = t.get().getLong(FLD_DATE, 0L);
			if(ld > fDate.getDayNumber())
				throw new ChronologyException(fCode, new Date(ld), fDate);
		}
		
		// Returns the stored value and stores the value one higher. For example, START_FROM 1
		// gives 1, then 2, then 3.
		long res = t.get().getLong(FLD_NUMBER, 0L);
		// Copying the current row keeps any other fields it has when the row is modified.
		Record r = new Record(t.get());
		r.put(FLD_RANGE, fRange);
		r.put(FLD_NUMBER, res+1);
		if(fDate == null)
			throw new InsufficientDataException(fCode, InsufficientDataException.DATE);
		r.put(FLD_DATE, fDate.getDayNumber());
		t.modify(r);
		return res;
	}
	
	private void createRange(Table t)
		throws InsufficientDataException
	{
		Record r = t.newRecord();
		r.put(FLD_RANGE, fRange);
		r.put(FLD_NUMBER, fStartFrom);
		if(fDate == null)
			throw new InsufficientDataException(fCode, InsufficientDataException.DATE);
		r.put(FLD_DATE, fDate.getDayNumber());
		t.add(r);
	}
}
