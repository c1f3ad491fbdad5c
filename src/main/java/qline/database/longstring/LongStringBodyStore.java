/*
 * Stores a string as a chain of LONG_STRING_DATA rows, each holding up to 112 characters and the
 * ID of the next row, with -1 ending the chain. Reads, writes and deletes walk the chain
 * recursively; openTables must run first.
 */
package qline.database.longstring;

import qline.basics.Array;
import qline.basics.Record;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.database.Transaction;

public class LongStringBodyStore {
	private static final String BODIES_TAB = "LONG_STRING_DATA";
	private static final String FLD_BODY = "BODY";
	private static final String FLD_NEXT = "NEXT";

	private static final int BODY_SEGMENT_LENGTH = 112;

	private Transaction tr;
	private Table bodies;

	public LongStringBodyStore(Transaction tr) {
		this.tr = tr;
	}

	public void openTables() {
		bodies = tr.openTable(BODIES_TAB, Array.createArray("ID"));
	}

	public void disposeTables() {
		bodies.dispose();
	}

	private boolean search(long id) {
		return bodies.search(new Long(id));
	}

	protected String getBody(long id) {
		if (!search(id))
			throw new BaseAbortException("LongString broken!");
		long tailId = bodies.get().getLong(FLD_NEXT, -1);
		if (tailId == -1) {
			return bodies.get().getString(FLD_BODY);
		}

		// The current row's text is read before the recursive call, whose search moves the cursor.
		return bodies.get().getString(FLD_BODY) + getBody(tailId);
	}

	private long addNullBody() {
		Record newDataRec = bodies.newRecord();
		newDataRec.put(FLD_NEXT, -1);
		newDataRec.put(FLD_BODY, null);
		bodies.add(newDataRec);
		return newDataRec.getLong("ID");
	}

	protected long addBody(String s) {
		if (s == null) return addNullBody();
		// The tail is stored first so its ID is known; 250 characters give rows of 112, 112 and
		// 26, and the ID of the first row is returned.
		long next = s.length() > BODY_SEGMENT_LENGTH ? addBody(s.substring(BODY_SEGMENT_LENGTH)) : -1;
		Record newDataRec = bodies.newRecord();
		newDataRec.put(FLD_NEXT, next);
		newDataRec.put(FLD_BODY,
		               s.length() > BODY_SEGMENT_LENGTH ? s.substring(0, BODY_SEGMENT_LENGTH) : s);
		bodies.add(newDataRec);
		return newDataRec.getLong("ID");
	}

	protected void deleteBody(long id) {
		if (!search(id))
			throw new BaseAbortException("LongString broken!");
		long tailId = bodies.get().getLong(FLD_NEXT, -1);
		if (tailId != -1) {
			deleteBody(tailId);
		}
		// Recursing moved the cursor, so the row is found again before deleting it.
		search(id);
		bodies.delete();
	}

}
