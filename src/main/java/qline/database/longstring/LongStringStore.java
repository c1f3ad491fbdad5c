/*
 * Gives each stored string an ID in LONG_STRING_HEADERS whose POINTER names the first body row
 * held by LongStringBodyStore. Reads and deletes find the header, then follow its pointer; modify
 * swaps the body chain but keeps the header ID. openTables must precede other calls.
 */
package qline.database.longstring;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.Record;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.database.Transaction;

public class LongStringStore {
	private static final String HEADERS_TAB = "LONG_STRING_HEADERS";
	private static final String FLD_POINTER = "POINTER";

	private Transaction tr;
	private LongStringBodyStore bodyStore;
	private Table heads;

	public LongStringStore(Transaction tr) {
		this.tr = tr;
		bodyStore = new LongStringBodyStore(tr);
	}

	public void openTables() {
		heads = tr.openTable(HEADERS_TAB, Array.createArray("ID"));
		bodyStore.openTables();
	}

	public void disposeTables() {
		heads.dispose();
		bodyStore.disposeTables();
	}

	private  boolean search(long id) {
		return heads.search(new Long(id));
	}

	public String getString(long id) {
		if (!exists(id))
			throw new BaseAbortException("LongString with id of " + id + " doesn't exist!");
		// exists leaves the cursor on the header, so heads.get() reads its pointer.
		return bodyStore.getBody(heads.get().getLong(FLD_POINTER));
	}

	public boolean exists(long id) {
		return search(id);
	}

	public long addString(String s) {
		long bodyId = bodyStore.addBody(s);
		Record newHead = heads.newRecord();
		newHead.put(FLD_POINTER, bodyId);
		heads.add(newHead);
		return newHead.getLong("ID");
	}

	public void deleteString(long id) {
		if (!search(id))
			throw new BaseAbortException("LongString with id of " + id + " doesn't exist!");
		// deleteBody searches only the bodies table, so the heads cursor still sits on this header
		// for the delete.
		bodyStore.deleteBody(heads.get().getLong(FLD_POINTER));
		heads.delete();
	}

	public void modifyString(long id, String s) {
		if (!search(id))
			throw new BaseAbortException("LongString with id of " + id + " doesn't exist!");
		bodyStore.deleteBody(heads.get().getLong(FLD_POINTER));
		long bodyId = bodyStore.addBody(s);
		// Copies the current header so its ID stays and only the pointer changes to the new chain.
		Record newHead = new Record(heads.get());
		newHead.put(FLD_POINTER, bodyId);
		heads.modify(newHead);
	}

	/**
	 * Walks every header from first to last, moving the heads cursor.
	 */
	public FinalArray getStringIds() {
		Array result = new Array();
		heads.setFirst();
		while (heads.isCurrent()) {
			result.add(heads.get().get("ID"));
			heads.next();
		}
		return result.makeFinal();
	}

	public long getStringCount() {
		return heads.getRecordCount();
	}
}
