/*
 * Base of a cursor-style table: subclasses supply the before-first and after-last states, moveBy,
 * record access, writes, key comparison and search, and this class builds lookups, block reads,
 * block deletes and counting on top of them. A record is current only when the cursor is at
 * neither end. Records are ordered by the fields in getOrder, and a length argument limits a
 * comparison to the first length of those fields. Most helpers move the cursor and leave it where
 * their walk ended. The try helpers turn a BaseAbortException into false, and the query and
 * invalidate methods report an error unless a subclass replaces them.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.sql.statement.SQLQuery;

public abstract class Table implements Cloneable {

	/**
	 * The recordcount will be moved COUNT_JUMP records, till end is found, if
	 * no record count is known and a next record count is needed.
	 */
	public static final int COUNT_JUMP = 300;

	public abstract Record newRecord();

	public abstract boolean isBof();

	public abstract boolean isEof();

	public abstract FinalRecord get();

	public abstract void modify(ReadOnlyRecord r);

	public abstract void add(ReadOnlyRecord r);

	/** return number records moved */
	public abstract int moveBy(int count);

	public abstract void delete();

	public abstract void search(ReadOnlyRecord record, int length, boolean first);

	public abstract void setOrder(ReadOnlyArray fields);

	public abstract ReadOnlyArray getOrder();

	public abstract void setBof();

	public abstract void setEof();

	public abstract int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length);

	public abstract Transaction getTransaction();

	public abstract void dispose();

	public abstract boolean isNull();

	public abstract Compare getRecordCompare();

	/**
	 * Returns null instead of reading when the cursor is at either end.
	 */
	public FinalRecord tryGet() {
		return ((isCurrent()) ? get() : null);
	}

	public boolean tryAdd(ReadOnlyRecord r) {
		try {
			add(r);
			return true;
		} catch (BaseAbortException base) {
			return false;
		}
	}

	public boolean tryModify(ReadOnlyRecord r) {
		try {
			modify(r);
			return true;
		} catch (BaseAbortException base) {
			return false;
		}
	}

	public boolean tryDelete() {
		try {
			delete();
			return true;
		} catch (BaseAbortException base) {
			return false;
		}
	}

	public void prev() {
		moveBy(-1);
	}

	public void next() {
		moveBy(+1);
	}

	/**
	 * Builds a one-field key on the first order field and reports true only when the record found
	 * has exactly that value there.
	 */
	public boolean search(Object value) {
		Record r = new Record();
		r.put(getOrder().getString(0), value);
		search(r, 1, true);
		if (isCurrent()) {
			if (Table.this.compare(get(), r, 1) == 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	public boolean search(ReadOnlyRecord record) {
		return search(record, getOrder().getSize());
	}

	/**
	 * Searches with first false and reports whether the record found matches the key on its first
	 * length order fields.
	 */
	public boolean searchLast(ReadOnlyRecord record, int length) {
		search(record, length, false);
		if (!isCurrent())
			return false;
		if (Table.this.compare(record, get(), length) == 0)
			return true;
		return false;
	}

	public boolean searchLast(ReadOnlyRecord record) {
		search(record, getOrder().getSize(), false);
		if (!isCurrent())
			return false;
		if (Table.this.compare(record, get(), getOrder().getSize()) == 0)
			return true;
		return false;
	}

	/**
	 * Starts from the before-first state, so one step forward lands on the first record in the
	 * current order.
	 */
	public void setFirst() {
		setBof();
		next();
	}

	public void setLast() {
		setEof();
		prev();
	}

	public boolean isCurrent() {
		if (isBof() || isEof())
			return false;
		else
			return true;
	}

	/**
	 * Collects up to count records from the current one backward, so they come out in descending
	 * order; returns null when not on a record.
	 */
	public Array getUpBlock(int count) {
		if (!isCurrent())
			return null;
		Array arr = new Array();
		while (count > 0) {
			if (isBof())
				break;
			count--;
			arr.add(get());
			prev();
		}

		return arr;
	}

	/**
	 * Collects up to count records from the current one forward; the cursor is left on the record
	 * after the last one collected, or at the end.
	 */
	public Array getDownBlock(int count) {
		if (!isCurrent())
			return null;
		Array arr = new Array();
		while (count > 0) {
			if (isEof())
				break;
			count--;
			arr.add(get());
			next();
		}

		return arr;
	}

	public void deleteBlock(ReadOnlyArray arr) {
		deleteBlock(arr, getOrder().getSize());
	}

	public void addBlock(ReadOnlyArray arr) {
		for (int i = 0; i < arr.getSize(); i++)
			add(arr.getRecord(i));
	}

	/**
	 * Each entry is located by its first searchLength order fields, and the record the cursor then
	 * sits on is deleted.
	 */
	public void deleteBlock(ReadOnlyArray arr, int searchLength) {
		for (int i = 0; i < arr.getSize(); i++) {
			search(arr.getRecord(i), searchLength, true);
			delete();
		}
	}

	public void deletePrefix(ReadOnlyRecord rec, int searchLength) {
		for (;;) {
			// Searches again after each delete rather than stepping, so the loop does not depend
			// on where delete leaves the cursor.
			search(rec, searchLength, true);
			// check if at last once there
			if (!isCurrent() || compare(rec, get(), searchLength) != 0)
				break;
			delete();
		}
	}

	public ReadOnlyArray getPrefix(ReadOnlyRecord rec, int searchLength) {
		Array arr = new Array();
		search(rec, searchLength, true);
		while (isCurrent() && compare(rec, get(), searchLength) == 0) {
			arr.add(get());
			next();
		}
		return arr.makeFinal();
	}

	/**
	 * Returns the records between from and to, both included, compared on searchLength fields;
	 * e.g. keys 1 to 5 with from 2 and to 4 give 2, 3 and 4, and from greater than to gives an
	 * empty array.
	 */
	public ReadOnlyArray getBlock(ReadOnlyRecord from, ReadOnlyRecord to,
			int searchLength) {
		Array arr = new Array();
		if (compare(from, to, searchLength) > 0)
			return arr.makeFinal();
		search(from, searchLength, true);
		if (!isCurrent() || compare(from, get(), searchLength) > 0)
			return arr.makeFinal();
		while (isCurrent() && compare(to, get(), searchLength) >= 0) {
			arr.add(get());
			next();
		}
		return arr.makeFinal();
	}

	public void deleteBlock(ReadOnlyRecord from, ReadOnlyRecord to,
			int searchLength) {
		if (compare(from, to, searchLength) > 0)
			return;
		search(from, searchLength, true);
		// The loop never steps itself, so it relies on delete moving the cursor off the deleted
		// record.
		while (isCurrent() && compare(to, get(), searchLength) >= 0)
			delete();
	}

	public boolean isPrefix(ReadOnlyRecord searchRec, int searchLength) {
		if (!isCurrent())
			return false;
		if (compare(searchRec, get(), searchLength) == 0)
			return true;
		return false;
	}

	public boolean isPrefix(Object obj) {
		return isPrefix(Record.createOneElementRecord(getOrder().getString(0),
				obj), 1);
	}

	/**
	 * Moves forward in jumps of COUNT_JUMP and adds what each jump reports, stopping at the first
	 * short jump; e.g. jumps of 300, 300 and 50 give 650. The cursor ends at the end, and an empty
	 * table gives 0.
	 */
	public long getRecordCount() {
		setFirst();
		if (isEof())
			return 0;
		long cnt = 0;
		for (;;) {
			long moved = moveBy(COUNT_JUMP);
			cnt += moved;
			if (moved != COUNT_JUMP)
				break;
		}
		return cnt;
	}

	public boolean search(ReadOnlyRecord record, int length) {
		search(record, length, true);
		if (!isCurrent())
			return false;
		if (compare(record, get(), length) == 0)
			return true;
		return false;
	}

	/**
	 * Copies only the order fields of the current record; returns null when not on a record.
	 */
	public FinalRecord getKeyRecord() {
		if (!isCurrent())
			return null;
		FinalRecord rec = get();
		Record keyRec = new Record();
		ReadOnlyArray arr = getOrder();
		for (int i = 0; i < arr.getSize(); i++)
			keyRec.put(arr.getString(i), rec.get(arr.getString(i)));
		return keyRec.makeFinal();
	}

	/**
	 * With savePos the cursor is put back afterwards: a current record is found again by its full
	 * key, otherwise the earlier end state is restored.
	 */
	public long getRecordCount(boolean savePos) {
		if (!savePos)
			return getRecordCount();
		else {
			FinalRecord fr = null;
			boolean eofstate = isEof();
			if (isCurrent())
				fr = get();
			long cnt = getRecordCount();
			if (fr == null) {
				if (eofstate)
					setEof();
				else
					setBof();
			} else
				search(fr);
			return cnt;
		}
	}

	/**
	 * Field names come from the leading order fields, so the order needs at least as many fields
	 * as values are given.
	 */
	public Record createSearchRecord(Object obj) {
		Record rec = new Record();
		rec.put(getOrder().getString(0), obj);
		return rec;
	}

	public Record createSearchRecord(Object obj1, Object obj2) {
		Record rec = new Record();
		rec.put(getOrder().getString(0), obj1);
		rec.put(getOrder().getString(1), obj2);
		return rec;
	}

	public Record createSearchRecord(Object obj1, Object obj2, Object obj3) {
		Record rec = new Record();
		rec.put(getOrder().getString(0), obj1);
		rec.put(getOrder().getString(1), obj2);
		rec.put(getOrder().getString(2), obj3);
		return rec;
	}

	/**
	 * Use the basic items like ID of newrec, add data from r and add.
	 */
	public Record newRecord(ReadOnlyRecord r) {
		Record newrec = newRecord();
		// Keeps the ID chosen by newRecord; any ID in r is overwritten, and a missing one becomes
		// 0.
		long id = newrec.getLong("ID", 0L);
		r.copyTo(newrec);
		newrec.put("ID", id);
		return newrec;
	}

	public void deleteTable() {
		// Uses a zero key with search length 0, so deletePrefix keeps deleting for as long as it
		// finds a current record that compares equal on zero fields.
		deletePrefix(FinalRecord.ZERO, 0);
	}

	public String toTableStreamString() {
		return ("" + this);
	}

	private String UNIMPL_MSG = "Method implemented only in SQLTable subclass";

	// Convenience methods ------------------------------------------------
	public SQLQuery getQuery() {
		Basic.error(UNIMPL_MSG);
		return null;
	}

	public void setQuery(SQLQuery sqlQuery) {
		Basic.error(UNIMPL_MSG);
	}

	public Object clone() {
		try {
			// Table implements Cloneable, so the exception branch does not occur and the copy is
			// the shallow copy made by Object.clone.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new BaseAbortException(e.getMessage()); // Never
		}
	}

	public void invalidate() {
		Basic.error(UNIMPL_MSG);
	}

	public boolean hasChild() {
		return false;
	}

	public Table getChild() {
		return null;
	}

	public void removeChild() {
		throw new BaseAbortException("No child to remove");
	}

	/**
	 * Walks the whole table from the first record, so the cursor ends past the last record.
	 */
	public void printTable() {
		System.out.println("------------------>Table start");
		setFirst();
		while (isCurrent()) {
			System.out.println("Rec:" + get());
			next();
		}
		System.out.println("------------------>Table stop");
	}

	public void printReverseTable() {
		System.out.println("------------------>Table Rev start");
		setLast();
		while (isCurrent()) {
			System.out.println("Rec:" + get());
			prev();
		}
		System.out.println("------------------>Table Rev stop");
	}
}
