package qline.qtr;

import qline.basics.FinalRecord;
import qline.database.Table;
import qline.database.Transaction;

/**
 * Actions that go after table modify.<br>
 */
public interface QtrAfterModifyFunc {
	/**
	 * Process a modified record and return the record to use.<br>
	 * 
	 * @param tr
	 *            imported transaction
	 * @param table
	 *            imported table
	 * @param qr
	 *            qtr reader
	 * @param old
	 *            record before change
	 * @param neu
	 *            record after change
	 * @return record used in place of 'neu' (may be 'neu')
	 */
	FinalRecord run(Transaction tr, Table table, QtrReader qr,
			FinalRecord old, FinalRecord neu);
}
