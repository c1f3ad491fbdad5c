package qline.qtr;

import qline.basics.FinalRecord;
import qline.database.BaseAbortException;

/**
 * Base abort exception carrying the record that caused it.<br>
 */
public class QtrBaseAbortException extends BaseAbortException {
	private FinalRecord rec;

	public QtrBaseAbortException(BaseAbortException e, FinalRecord r) {
		// Only the message of e is passed on. getRecord returns the record given here.
		super(e.getMessage());
		this.rec = r;
	}

	public FinalRecord getRecord() {
		return rec;
	}
}
