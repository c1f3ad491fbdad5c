/*
 * Presents the records of a wrapped Table that are marked in a stored selection, keeping the
 * wrapped table's order. When the selection has at most MEM_SELECTION_BUF_SIZE entries, the
 * constructor copies the matching records into an in-memory Array sorted in that order, and the
 * cursor is an index into it, with -1 as before-first and the array size as after-last. Larger
 * selections are not buffered: navigation goes through the wrapped table and skips records whose
 * SELECTED field is null. Writes always reach the wrapped table, and in buffered mode they also
 * update the array; add also marks the new ID in the selection.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class SelectionReadOnlyTable extends Table {
	private Table table;
	private String tableId;
	private Array selectedRecs;
	private boolean buffActive;
	private int position = -1;

	public static final int MEM_SELECTION_BUF_SIZE = 1024;

	/**
	 * Orders buffered records on every field of the wrapped table's current order, so re-sorting
	 * after setOrder follows the new order.
	 */
	private class MemCompare extends Compare {
		public int compare(Object l, Object r) {
			ReadOnlyRecord lr = (ReadOnlyRecord) l;
			ReadOnlyRecord rr = (ReadOnlyRecord) r;
			return table.compare(lr, rr, table.getOrder().getSize());
		}
	}

	public SelectionReadOnlyTable(Table table, String tableId) {
		this.table = table;
		this.tableId = tableId;
		selectedRecs = null;
		Transaction transaction = table.getTransaction();
		BaseNode base = transaction.getBaseNode();
		Selection selection = base.openSelection(transaction, tableId);
		selection.getTable().setFirst();
		// Asks for one more step than the buffer holds, so the walk stops early on a large
		// selection and its result alone decides the mode.
		long selCount = selection.getTable().moveBy(
				MEM_SELECTION_BUF_SIZE + 1);
		buffActive = (selCount <= MEM_SELECTION_BUF_SIZE);
		if (!buffActive) {
			// Selection not buffered into memory
			selection.dispose();
			return;
		}
		// fill buffer, sort ...
		selectedRecs = new Array();
		// A second view of the same table ordered by ID, used to turn each selection RECID into
		// the full record.
		Table rawt = table.getTransaction().openTable(tableId, "ID");
		Table selTable = selection.getTable();
		selTable.setFirst();
		while (selTable.isCurrent()) {
			FinalRecord sr = selTable.get();
			Number id = (Number) sr.get("RECID");
			// A selection row whose ID or record cannot be found is left out of the buffer.
			if (rawt.search(id)) {
				FinalRecord r = rawt.get();
				// Positions the wrapped table on the record by its full order key so the buffered
				// copy holds the wrapped table's fields, plus SELECTED set to the ID.
				if (table.search(r)) {
					Record rec = new Record(table.get());
					rec.put("SELECTED", r.get("ID"));
					selectedRecs.add(rec.makeFinal());
				}
			}
			selTable.next();
		}
		selection.dispose();
		rawt.dispose();
		// must sort in base order
		Compare comp = table.getRecordCompare();
		// Buffered search scans the array with table.compare and expects it to be in this same
		// order.
		selectedRecs.sort(comp);
	}

	/**
	 * A direction of 1 means forward; any other value is treated as backward.
	 */
	private boolean isEndState(int direction) {
		if (direction == 1)
			return table.isEof();
		return table.isBof();
	}

	private boolean isSelected(FinalRecord r) {
		if (r.get("SELECTED") != null)
			return true;
		return false;
	}

	/**
	 * Moves the wrapped cursor in the given direction until it is on a selected record, reaches an
	 * end, or is off any record; it touches only the wrapped table, never the buffer.
	 */
	public void correct(int direction) {
		if (table.isCurrent() && isSelected(table.get()))
			return;
		for (;;) {
			if (isEndState(direction))
				break;
			if (table.isCurrent()) {
				if (isSelected(table.get()))
					break;
			} else
				break;
			table.moveBy(direction);
		}
	}

	public Record newRecord() {
		return table.newRecord();
	}

	public boolean isBof() {
		if (buffActive) {
			if (position == -1)
				return true;
			return false;
		} else
			return table.isBof();
	}

	public boolean isEof() {
		if (buffActive) {
			if (position >= selectedRecs.getSize())
				return true;
			return false;
		} else
			return table.isEof();
	}

	public FinalRecord get() {
		// Needs position in 0..size-1; at -1 or size the array index is out of range.
		if (buffActive)
			return ((ReadOnlyRecord) selectedRecs.get(position)).makeFinal();
		else
			return table.get();
	}

	public void modify(ReadOnlyRecord record) {
		if (buffActive) {
			// Puts the wrapped cursor on the record matching the current buffered one so the
			// change is applied to that record.
			table.search(get());
			table.modify(record);
			// Modify in memory copy
			selectedRecs.put(position, record);
			// The new values may belong at another place in the order, so the array is re-sorted
			// and the cursor is found again by its key.
			selectedRecs.sort(table.getRecordCompare());
			search(record);
		} else
			table.modify(record);
	}

	public void add(ReadOnlyRecord record) {
		table.add(record);
		if (buffActive) {
			selectedRecs.add(record);
			// Remembers the current record before sorting so the cursor can be moved back to it
			// afterwards.
			ReadOnlyRecord rec = null;
			if (isCurrent())
				rec = get();
			selectedRecs.sort(new MemCompare());
			if (rec != null)
				search(rec);
		}
		// Select new record
		Transaction trans = table.getTransaction();
		Selection selection = trans.getBaseNode()
				.openSelection(trans, tableId);
		// Runs in both modes, so an added record is marked as selected even when the selection is
		// not buffered.
		selection.setSelected(record.getLong("ID"), true);
		selection.dispose();
	}

	public void delete() {
		table.search(get());
		table.delete();
		// Delete from memory copy
		if (buffActive)
			selectedRecs.remove(position);
	}

	/**
	 * Clamps position to the range -1..size; e.g. with 10 records, position 5 and moveBy(20),
	 * position becomes 25, is clamped to 10, and the method reports 5 steps.
	 */
	private void correctMemPos() {
		if (position > selectedRecs.getSize())
			position = selectedRecs.getSize();
		if (position < 0)
			position = -1;
	}

	/**
	 * Being off any record counts as acceptable, so reaching an end also ends a step.
	 */
	private boolean stateOk() {
		if (!table.isCurrent())
			return true;
		return isSelected(table.get());
	}

	public int moveBy(int count) {
		if (count == 0)
			return 0;
		if (buffActive) {
			int oldpos = position;
			position += count;
			correctMemPos();
			return position - oldpos;
		} else {
			// Moves the wrapped table one record at a time and counts a step only when it lands on
			// a selected record or an end; e.g. moveBy(3) over selected, unselected, selected,
			// selected makes four raw moves and returns 3.
			int moved = 0;
			int dir = (count > 0) ? +1 : -1;
			for (;;) {
				if ((dir == -1 && isBof()) || (dir == +1 && isEof()))
					break;
				table.moveBy(dir);
				if (stateOk())
					moved += dir;
				if (!(moved != count))
					break;
			}
			return moved;
		}
	}

	public void search(ReadOnlyRecord record, int length, boolean first) {
		if (buffActive) {
			// Linear scan; with first set it stops at the first record not less than the key on
			// length fields, and if none is found position ends at size, the after-last state.
			for (int i = 0; i < selectedRecs.getSize(); i++) {
				position = i;
				if (first
						&& table.compare(selectedRecs.getRecord(i), record,
								length) >= 0)
					return;
				else if (!first
						&& table.compare(selectedRecs.getRecord(i), record,
								length) > 0) {
					// See previous
					if (position == 0)
						return;
					else if (table.compare(selectedRecs.getRecord(i - 1),
							record, length) == 0) {
						// With first false it stops at the first record greater than the key and
						// steps back one when the record before matches the key.
						position--;
						return;
					}
					return;
				}
				position = i + 1;
			}
		} else {
			table.search(record, length, first);
			if (stateOk())
				return;
			int dir = (first) ? +1 : -1;
			// The search landed on an unselected record, so one counted step in the search
			// direction moves on to the next selected record.
			moveBy(dir);
		}
	}

	public void setOrder(ReadOnlyArray order) {
		table.setOrder(order);
		if (buffActive) {
			ReadOnlyRecord rec = null;
			if (isCurrent())
				rec = get();
			// Re-sorts with the wrapped table's new order and then searches for the remembered
			// record to keep the cursor on it.
			selectedRecs.sort(new MemCompare());
			if (rec != null)
				search(rec);
		}
	}

	public ReadOnlyArray getOrder() {
		return table.getOrder();
	}

	public void setBof() {
		if (buffActive)
			position = -1;
		else
			table.setBof();
	}

	public void setEof() {
		if (buffActive)
			position = selectedRecs.getSize();
		else
			table.setEof();
	}

	public void dispose() {
		table.dispose();
		table = null;
	}

	public int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length) {
		return table.compare(l, r, length);
	}

	public Transaction getTransaction() {
		return table.getTransaction();
	}

	public boolean isNull() {
		// A buffered view counts as present even when the array is empty.
		if (buffActive)
			return false;
		else
			return table.isNull();
	}

	public Compare getRecordCompare() {
		if (buffActive)
			return table.getRecordCompare();
		else
			return new MemCompare();
	}
}
