/*
 * Wraps a table and prints each positioning call, cursor move, get, block read, order change and
 * search to standard output, bracketing the call with START and END lines. Each line shows the ID
 * of the current record, or -1 when it has none, followed by the EOF and BOF flags. Nested calls
 * are indented four more spaces per level.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

public class DebugTable extends FastTunnelTable {
	private int logdep = 0;

	public DebugTable(Table t) {
		super(t);
	}

	private void showCurrent() {
		// Uses super.get(), since get() here logs and would recurse back into showCurrent.
		FinalRecord thisRec = super.get();
		if (thisRec == null)
			System.out.print("thisRec    : null");
		else
			System.out.print("thisRec.Id = " + thisRec.getLong("ID", -1L));

		System.out.println(" , isEof()=" + isEof() + " , isBof()=" + isBof());
	}

	private void log(String s) {
		for (int i = 0; i < logdep; i++) {
			System.out.print(" ");
		}
		// Depth grows here and shrinks in logend. If the wrapped call throws, logend is skipped
		// and later lines stay indented deeper.
		logdep += 4;

		System.out.print("[START]:::::::::" + s + "::::::::::");
		showCurrent();
	}

	private void logend() {
		logdep -= 4;

		for (int i = 0; i < logdep; i++) {
			System.out.print(" ");
		}
		System.out.print("[ END ]");
		showCurrent();
	}

	public void setLast() {
		log("setLast()");
		super.setLast();
		logend();
	}

	public void setEof() {
		log("setEof()");
		super.setEof();
		logend();
	}

	public void setFirst() {
		log("setFirst()");
		super.setFirst();
		logend();
	}

	public void setBof() {
		log("setBof()");
		super.setBof();
		logend();
	}

	public int moveBy(int count) {
		log("moveBy(" + count + ")");
		int retVal = super.moveBy(count);
		logend();

		return retVal;
	}

	public FinalRecord get() {
		log("get()");
		FinalRecord retVal = super.get();
		logend();

		return retVal;
	}

	public Array getUpBlock(int count) {
		log("getUpBlock(" + count + ")");
		Array retVal = super.getUpBlock(count);
		logend();

		return retVal;
	}

	public Array getDownBlock(int count) {
		log("getDownBlock(" + count + ")");
		Array retVal = super.getDownBlock(count);
		logend();

		return retVal;
	}

	public void setOrder(final ReadOnlyArray fields) {
		log("setOrder()");
		super.setOrder(fields);
		logend();
	}

	public void search(final ReadOnlyRecord record, int length, boolean first) {
		log("search()");
		super.search(record, length, first);
		logend();
	}

}
