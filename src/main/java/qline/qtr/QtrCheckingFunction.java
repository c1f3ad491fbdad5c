package qline.qtr;

import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.database.Transaction;

/**
 * Base class for Qtr File checking.<br>
 */
public abstract class QtrCheckingFunction {
	/**
	 * Both fields stay null until setParams is called, so it must run before the start and check
	 * methods.
	 */
	protected ProcessCommunicator pcom;
	protected Transaction tr;

	/**
	 * Set method params.<br>
	 * 
	 * @param pcom
	 *            process communicator.
	 * @param tr
	 *            transaction
	 */
	public void setParams(ProcessCommunicator pcom, Transaction tr) {
		this.pcom = pcom;
		this.tr = tr;
	}

	/**
	 * Start qtr file.<br>
	 */
	public abstract void startFile(QtrReader qr, String path);

	/**
	 * Stop qtr file.<br>
	 */
	public abstract void stopFile(QtrReader qr);

	/**
	 * Start new table.<br>
	 */
	public abstract void startTable(QtrReader qr, String name);

	/**
	 * Stop one table of qtr data.<br>
	 */
	public abstract void stopTable(QtrReader qr);

	/**
	 * Check head.<br>
	 */
	public abstract void checkHead(QtrReader qr);

	/**
	 * Check one record.<br>
	 */
	public abstract void checkRecord(QtrReader qr, FinalRecord r);

	/**
	 * Close status info
	 */
	public void close() {
	}

	/**
	 * Show report<br>
	 */
	public void showReport() {
	}
}
