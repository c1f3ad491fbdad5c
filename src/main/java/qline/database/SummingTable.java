/*
 * Shows a base table read-only, with a virtual group line after each run of consecutive records
 * that have the same groupFields values. The cursor is either on a real record of t or, when
 * logicalPos is set, on the group line in positionRecord, while t stays on the last record of that
 * group. Group totals come from grpTable, a GroupTable over the base table narrowed by narr and
 * ordered by the narrower's internal order followed by the current order; loadOrder rebuilds it
 * whenever the order changes. Computed group lines are cached by their group key up to
 * CACHE_BUF_SIZE entries, and add, modify and delete throw BaseAbortException.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.narrower.Narrower;

/*
 *  Table, which can be used read only ! 
 */

public class SummingTable extends TunnelTable {

	private String baseTableName;
	private Narrower narr;
	protected FinalArray groupFields;
	protected FinalArray sumFields;
	protected FinalArray allFields;
	private Table grpTable = null;
	private boolean logicalPos;
	private FinalRecord positionRecord;
	/**
	 * Maps each group key string to its group line; cache_index holds the same keys in insertion
	 * order so the oldest can be evicted.
	 */
	private Record cache = new Record();
	private Array cache_index = new Array();

	public static final int CACHE_BUF_SIZE = 50;

	public SummingTable(Table t, Narrower narr, FinalArray groupFields,
			FinalArray sumFields, String baseTableName) {
		super(t);
		this.baseTableName = baseTableName;
		this.narr = narr;
		this.groupFields = groupFields;
		this.sumFields = sumFields;
		// Group fields come first and then the sum fields; this is the field set copied into a
		// group line.
		this.allFields = groupFields.appendArray(sumFields);

		loadOrder(t.getOrder());
	}

	public Record newRecord() {
		return t.newRecord();
	}

	public boolean isBof() {
		return t.isBof();
	}

	public boolean isEof() {
		return t.isEof();
	}

	public FinalRecord get() {
		// On a group line t still sits on the group's last record, so positionRecord is returned
		// instead of t's record.
		if (!isLogicalPosition())
			return t.get();
		else
			return getLogicalPosition();
	}

	public void modify(ReadOnlyRecord r) {
		error();
	}

	public void add(ReadOnlyRecord r) {
		error();
	}

	public int moveBy(int count) {

		if (count == 0)
			return 0;
		// Moves one logical step at a time, and a group line counts as a step; the return value is
		// the number of steps done, negative when moving backward, e.g. moveBy(-3) returns -1 if
		// the second backward step fails.
		if (count > 0) {
			for (int i = 0; i < count; i++)
				if (!stepForward())
					return i;
			return count;
		}

		for (int i = 0; i > count; i--)
			if (!stepBackward())
				return i;
		return count;
	}

	public void delete() {
		error();
	}

	public void search(ReadOnlyRecord record, int length, boolean first) {
		// A search always lands on a real record, never on a group line.
		logicalPos = false;
		t.search(record, length, first);
	}

	public void setOrder(ReadOnlyArray fields) {
		FinalRecord currec = null;
		if (t.isCurrent())
			currec = get();

		t.setOrder(fields);
		// The new order changes how groups are grouped and summed, so grpTable is rebuilt for it.
		loadOrder(fields);

		logicalPos = false;
	}

	public void setBof() {
		logicalPos = false;
		t.setBof();
	}

	public void setEof() {
		logicalPos = false;
		t.setEof();
	}

	public int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length) {
		return t.compare(l, r, length);
	}

	public Transaction getTransaction() {
		return t.getTransaction();
	}

	public void dispose() {
		t.dispose();
		t = null;

		grpTable.dispose();
		grpTable = null;
	}

	public boolean isNull() {
		return t.isNull();
	}

	public Compare getRecordCompare() {
		return t.getRecordCompare();
	}

	/*
	 * ************************ PRIVATE AREA *****************
	 */

	private boolean isLogicalPosition() {
		return logicalPos;
	}

	private FinalRecord getLogicalPosition() {
		return positionRecord;
	}

	private void error() {
		throw new BaseAbortException("Summing Table is ReadOnly!:"
				+ baseTableName);
	}

	private void loadOrder(ReadOnlyArray order) {
		if (grpTable != null)
			grpTable.dispose();

		// The narrower's internal order comes first, so grpTable's sort keys begin with it.
		Array grporder = new Array(narr.getInternalOrder());
		order.appendTo(grporder);
		grpTable = t.getTransaction().openTable(baseTableName, grporder);
		grpTable = narr.makeTable(grpTable);
		grpTable = new GroupTable(grpTable, groupFields, sumFields, Application.app
				.getBaseTabDefBlock(baseTableName).getTabDefinitionBlock());

		logicalPos = false;
	}

	private boolean stepForward() {
		if (logicalPos) {
			// t is still on the group's last record, so leaving the group line means moving on to
			// the next real record.
			logicalPos = false;
			t.next();
			return true;
		}
		if (t.isEof())
			return false;
		if (t.isBof()) {
			t.next();
			return true;
		}

		FinalRecord prevr = t.get();
		t.next();
		// The next record is in another group or t has reached the end, so t goes back to the
		// group's last record and the group line for prevr is shown between the two groups.
		if (!t.isCurrent() || keyChange(prevr, t.get())) {
			t.prev();
			loadLogicalPos(prevr);
		}

		return true;
	}

	private boolean stepBackward() {
		if (logicalPos) {
			// The group line sits just after its last record, where t still is, so clearing the
			// flag alone moves back onto that record.
			logicalPos = false;
			return true;
		}
		if (t.isBof())
			return false;
		if (t.isEof()) {
			// From the end, one step back reaches the group line of the last group rather than its
			// last record.
			t.prev();
			if (t.isCurrent())
				loadLogicalPos(t.get());
			return true;
		}

		FinalRecord prevr = t.get();
		t.prev();
		// Stepping back across a group border lands on the group line of the earlier group;
		// reaching the start shows no group line.
		if (t.isCurrent() && keyChange(prevr, t.get()))
			loadLogicalPos(t.get());

		return true;
	}

	/**
	 * Only the groupFields values are compared; other fields do not start a new group.
	 */
	private boolean keyChange(FinalRecord prevr, FinalRecord newr) {
		Record prevKey = createKey(prevr);
		Record newKey = createKey(newr);
		return !prevKey.equals(newKey);
	}

	private Record createKey(FinalRecord src) {
		Record key = new Record();
		src.copyTo(groupFields, key, groupFields);
		return key;
	}

	private void loadLogicalPos(FinalRecord r) {
		logicalPos = true;

		Record key = createKey(r);
		String keyStr = getKeyString(key);
		positionRecord = getCachedSumRec(keyStr);
		if (positionRecord != null)
			return;

		// Looks up the totals by the group fields alone; a missing key is reported through
		// Basic.error.
		if (!grpTable.search(key, groupFields.getSize()))
			Basic.error("Internal error! key not found in summing table:"
					+ key);
		FinalRecord rr = grpTable.get();
		Record rec = new Record();
		rr.copyTo(allFields, rec, allFields);
		// Mark the record as a group line
		rec.put("__GRPLINE__", 1);

		positionRecord = rec.makeFinal();
		cacheSumRec(keyStr, positionRecord);
	}

	private String getKeyString(ReadOnlyRecord key) {
		String s = "";
		for (int i = 0; i < groupFields.getSize(); i++) {
			if (i > 0)
				s += "_%%gr%%_";
			// Values are joined with a separator, e.g. group fields A and B with values 5 and x
			// give "5_%%gr%%_x".
			s += key.get(groupFields.getString(i));
		}

		return s;
	}

	private FinalRecord getCachedSumRec(String key) {
		return cache.getFinalRecord(key);
	}

	private void cacheSumRec(String key, FinalRecord r) {
		cache.put(key, r);
		int pos = cache_index.find(key);
		// Putting a key that is already present moves it to the end, so it is evicted last.
		if (pos != -1)
			cache_index.remove(pos);
		cache_index.add(key);
		// With 51 keys the first one in cache_index, the oldest inserted, is removed from both
		// structures.
		if (cache_index.getSize() > CACHE_BUF_SIZE) {
			String remkey = (String) cache_index.remove(0);
			cache.removeField(remkey);
		}
	}

}
