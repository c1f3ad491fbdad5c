package qline.misc;

import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 * Report print assistant, which helps in making print lists of databases.
 * It aggregates the values of columns and allows to restore aggregated values
 * of current group, page (current, and previous pages) and total.<br><br>
 * 
 * ReportPrintAssistant should be used like this (pseudocode):<br>
 * creation time: <br>
 * array g <br>
 * array a <br>
 * string array c <br>
 * fill array g with codes of fields defining groups <br>
 * fill array a with codes of aggregated fields <br>
 * fill array c with functions that will be used to aggregate fields<br> 
 * create it with code: <br>
 * RPA -> new ReportPrintAssistant(g, a, c);<br>
 * processing time: <br>
 * - for each record of database: <br>
 * . if RPA.willGroupChange(record), print contents of RPA.getGroupAggrRecord();<br> 
 * . RPA.add(record);<br>
 * . if RPA.isGroupChange(), print record<br>
 * . print record <br>
 * - RPA.end()<br>
 *
 */
public class ReportPrintAssistant {
	public static final String FUNC_SUM = "SUM";
	public static final String FUNC_MONEY_SUM = "MONEY_SUM";
	
	private final FinalArray fGroupFields;
	private final FinalArray fAggregateFields;
	private final FinalArray fAggregateFuncs;
	private final Record fGroupAggr;
	private final Record fTotalAggr;
	private final Record fPageAggr;
	private final Record fAllPagesAggr;
	private FinalRecord fLastRec;
	private FinalRecord fLastPageAggr;
	private FinalRecord fLastPrevPagesAggr;
	private FinalRecord fLastAllPagesAggr;
	private FinalRecord fLastGroupAggr;
	private boolean fIsGroupChange;
	
	/**
	 * Creates the RPA. 
	 * @param aGroupFields - array of codes of fields, that uniquely defines group.
	 * @param aAggregateFields - array of codes of fields, that will be aggregated
	 * @param aAggregateFuncs - array of function, that aggregated fields 
	 * (from aAggregateFields array) will use
	 */
	public ReportPrintAssistant(FinalArray aGroupFields, 
			FinalArray aAggregateFields, FinalArray aAggregateFuncs) {
		fGroupFields = aGroupFields;
		fAggregateFields = aAggregateFields;
		fAggregateFuncs = aAggregateFuncs;
		// Fields and functions are paired by index, so a length mismatch would leave a field
		// without a function.
		if (fAggregateFields.getSize() != fAggregateFuncs.getSize())
			throw new IllegalArgumentException("Aggregate fields array " +
												"and aggregate funcs array " +
												"must have the same size");
		for (int i=0; i<fAggregateFuncs.getSize(); i++) {
			String func = fAggregateFuncs.getString(i);
			if (!func.equals(FUNC_SUM) && !func.equals(FUNC_MONEY_SUM))
				throw new IllegalArgumentException("Unknown aggregate func: "+
													"\"" + func + "\"");
		}
		fGroupAggr = new Record();
		fTotalAggr = new Record();
		fPageAggr = new Record();
		fAllPagesAggr = new Record();
		// Every aggregate starts with a Double 0 per field, because updateAggr casts the stored
		// value to Number.
		clearAggr(fGroupAggr);
		clearAggr(fTotalAggr);
		clearAggr(fPageAggr);
		clearAggr(fAllPagesAggr);
		// The page getters return null until the first newPage() or end().
		fLastPageAggr = null;
		fLastPrevPagesAggr = null;
		fLastAllPagesAggr = null;
		fLastGroupAggr = null;
		fLastRec = null;
		fIsGroupChange = false;
	}

	/**
	 * Adds the record to collections of aggregated data. 
	 * @param rec - record to add.
	 */
	public void add( ReadOnlyRecord rec ) {
		// Reset for every record, so isGroupChange() reports only on the record just added and
		// never keeps an earlier change.
		fIsGroupChange = false;
		// This must run before fLastRec is replaced, because the check compares against the
		// previous record. The closed group's sums are taken before this record is counted, so the
		// record opens the new group.
		if( willGroupChange( rec ) )
			newGroup();
		fLastRec = rec.makeFinal();
		updateAggr( fGroupAggr, rec );
		updateAggr( fTotalAggr, rec );
		updateAggr( fPageAggr, rec );
		updateAggr( fAllPagesAggr, rec );
		// Puts this record's group key values into the running group aggregate, so a group summary
		// carries its keys next to its sums.
		rec.copyTo(fGroupFields, fGroupAggr, fGroupFields);
	}
	
	/**
	 * Starts new group, saving the data of the current one.
	 */
	private void newGroup() {				
		fIsGroupChange = true;
		// The closed group is taken with makeFinal before clearAggr resets the running sums to
		// zero.
		fLastGroupAggr = fGroupAggr.makeFinal();
		clearAggr(fGroupAggr);		
	}

	/**
	 * Ends the processing. 
	 * Should be called at the end before printing grand total.
	 */
	public void end() {
		// Closes the last group and page. Without this, the final group summary and the page
		// getters would hold the previous snapshots.
		newGroup();
		newPage();
	}
	
	/**
	 * Starts a new page. 
	 */
	public void newPage() {
		fLastPageAggr = fPageAggr.makeFinal();
		// Previous pages means the all-pages snapshot from the last newPage() call, so it is null
		// after the first call. Example: pages summing to 10 and then 5 give page=5, prev=10,
		// all=15.
		fLastPrevPagesAggr = fLastAllPagesAggr;
		fLastAllPagesAggr = fAllPagesAggr.makeFinal();
		clearAggr(fPageAggr);
	}

	/**
	 * Checks if the group will change. 
	 * Should be used before processing, just after reading the record.
	 * @param rec - record to check
	 * @return true, if the group will change after processing this record,
	 * otherwise false.
	 */
	public boolean willGroupChange(ReadOnlyRecord rec) {
		// The first record never counts as a group change, so no summary is printed before any
		// data. With no group fields, the group never changes.
		if( fLastRec == null ) return false;
		for( int i=0; i<fGroupFields.getSize(); i++ ) {
			String fn = fGroupFields.getString(i);
			if( !Basic.equals(rec.get(fn), fLastRec.get(fn)) )
				return true;
		}
		return false;
	}
	
	/**
	 * Checks during the update of data, if the group changes.
	 * Should be used after the add(record) method.
	 * @return true, if the last added record starts a new group.
	 */
	public boolean isGroupChange() {
		return fIsGroupChange;
	}
	
	/**
	 * Gets aggregated value of the last finished group. 
	 * Should be used before printing group summary.
	 * @return aggregated value of the last finished group.
	 */
	public FinalRecord getGroupAggrRecord() { return fLastGroupAggr; };
	
	/**
	 * Gets aggregated value of grand total. 
	 * Can be used for final printing after end() function call.
	 * @return aggregated value of grand total.
	 */
	public FinalRecord getTotalAggrRecord() { return fTotalAggr.makeFinal(); };
	
	/**
	 * Gets aggregated value of current page.
	 * Allowed after newPage() call.
	 * @return aggregated value of current page.
	 */
	public FinalRecord getPageAggrRecord() { return fLastPageAggr; };

	/**
	 * Gets aggregated values of current and all previous pages.
	 * Allowed after newPage() call.
	 * @return aggregated value of all pages.
	 */
	public FinalRecord getAllPagesAggrRecord() { return fLastAllPagesAggr; };

	/**
	 * Gets aggregated values of all previous pages, not including current page.
	 * Allowed after newPage() call.
	 * @return aggregated value of previous pages.
	 */
	public FinalRecord getPrevPagesAggrRecord() { return fLastPrevPagesAggr; };

	/**
	 * Both functions start from Double 0. The Error branch can't be reached once the constructor
	 * has checked the function names.
	 */
	private void clearAggr(Record aggr) {
		for( int i=0; i<fAggregateFields.getSize(); i++ ) {
			String fld = fAggregateFields.getString(i);
			String func = fAggregateFuncs.getString(i);
			Object val = null;
			if( func.equals(FUNC_SUM) ) {
				val = new Double(0.);
			} else if( func.equals(FUNC_MONEY_SUM) ) {
				val = new Double(0.);
			} else {
				throw new Error("XMAN");
			}
			aggr.put( fld, val );
		}
	}
	
	private void updateAggr(Record aggr, ReadOnlyRecord rec) {
		for( int i=0; i<fAggregateFields.getSize(); i++ ) {
			String fld = fAggregateFields.getString(i);
			String func = fAggregateFuncs.getString(i);
			Object aggrval = aggr.get(fld);
			Object recval = rec.get(fld);
			Object newval;
			if( func.equals(FUNC_SUM) ) {
				// A null field value stops processing with an Error instead of being skipped.
				// Values must be Numbers.
				if( recval == null ) 
					throw new Error("Null value - fld=" + "\"" + fld + "\""
							+ " func=" + "\"" + func + "\"");
				newval = new Double(((Number)aggrval).doubleValue() + 
										((Number)recval).doubleValue());
			} else if( func.equals(FUNC_MONEY_SUM) ) {
				if( recval == null ) 
					throw new Error("Null value - fld=" + "\"" + fld + "\""
							+ " func=" + "\"" + func + "\"");
				// MONEY_SUM adds through Money and stores the result back as a Double, so both
				// functions keep the same stored type.
				Money recvalm = new Money( ((Number)recval).doubleValue() );
				Money aggrvalm = new Money( ((Number)aggrval).doubleValue() );			
				newval = new Double(recvalm.addTo(aggrvalm).toDouble());
			} else {
				throw new Error("XMAN");
			}
			aggr.put( fld, newval );
		}
	}
	
}
