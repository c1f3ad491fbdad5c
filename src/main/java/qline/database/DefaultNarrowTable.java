/*
 * Wraps another table and exposes only the records whose first narrowLength order fields equal
 * those in narrowRecord, hiding those leading fields from the order that callers see. Reads first
 * run correct(), which pushes the wrapped cursor to BOF or EOF once it has left that range.
 * Writes, searches and block operations fill the narrowing values in through fillRecord before
 * they delegate. Callers give search lengths and order fields relative to the remaining key, and
 * the wrapper adds narrowLength to them.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.NarrowArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 * Tabela zawężona do rekordów, których pierwsze narrowLength pól klucza
 * jest równe polom rekordu narrowRecord.
 */
public class DefaultNarrowTable extends Table {
	private Table table;
	private FinalRecord narrowRecord;
	private int narrowLength;
	private FinalArray narrowOrder;

	public DefaultNarrowTable(Table table, FinalRecord narrowRecord, int narrowLength) {
		this.table = table;
		this.narrowLength = narrowLength;
		this.narrowRecord = narrowRecord;
		// A narrowLength equal to the key length is allowed and narrows on the whole key; only a
		// larger one is rejected.
		if (narrowLength > table.getOrder().getSize()) 
			throw new IllegalArgumentException(
					"Ilość pól do porównywania większa od długości klucza!");
		ReadOnlyArray order = table.getOrder();
		// narrowOrder keeps the leading narrowed fields, e.g. order (A,B,C) with narrowLength 2
		// gives (A,B).
		order = new NarrowArray(order, 0, narrowLength);
		narrowOrder = new FinalArray(order);
		correct();
	}

	/**
	 * Overwrites the narrowed fields with narrowRecord's values, replacing anything the caller put
	 * there.
	 */
	private void fillRecord(Record record) {
		for (int i = 0; i < narrowLength; i++) {
			String fieldName = narrowOrder.getString(i);
			record.put(fieldName, narrowRecord.get(fieldName));
		}
	}

	public Record newRecord() {
		Record rec = table.newRecord();
		fillRecord(rec);
		return rec;
	}

	/**
	 * Ustawia bof lub eof, jeśli bieżący rekord nie spełnia ograniczeń
	 */
	private void correct() {
		// With no current record there is nothing to check.
		if (!table.isCurrent()) return;
		ReadOnlyRecord rec = table.get();
		// A negative result means the record sorts before the range, so it counts as BOF; a
		// positive one means it sorts after, so it counts as EOF; zero leaves the cursor alone.
		int r = table.compare(rec, narrowRecord, narrowLength);
		if (r < 0) table.setBof();
		else if (r > 0) table.setEof();
	}

	/**
	 * Runs the same test as correct() but leaves the cursor where it is.
	 */
	private boolean isCorrect() {
		if (!table.isCurrent()) return false;
		ReadOnlyRecord rec = table.get();
		int r = table.compare(rec, narrowRecord, narrowLength);
		if (r == 0) return true;
		else return false;		
	}
	
	
	public boolean isBof() {
		correct();
		return table.isBof();
	}

	public boolean isEof() {
		correct();
		return table.isEof();
	}

	public FinalRecord get() {
		correct();
		return table.get();
	}

	public void modify(ReadOnlyRecord record) {
		correct();
		Record r = new Record(record);
		fillRecord(r);
		table.modify(r);
	}

	public void add(ReadOnlyRecord record) {
		Record r = new Record(record);
		fillRecord(r);
		table.add(r);
	}

	/**
	 * Steps of exactly one go straight to simpleMoveBy; larger steps jump in chunks and fall back
	 * to single steps near the range's edge.
	 */
	public int moveBy(int count) {
		correct();
		if (count == 0) return 0;
		else if (count != 1 && count != -1) {
			int leftToGo = count;
			
			// Already at the end it is heading towards, so nothing moves and 0 is returned.
			if (table.isEof() && count > 0) return 0;
			if (table.isBof() && count < 0) return 0;
			
			// From EOF one step back enters the range and uses up one unit of the count, e.g. -5
			// leaves -4 to go; BOF is handled the same way going forward.
			if (table.isEof()) {
				leftToGo++;
				simpleMoveBy(-1);
			} else {
				if (table.isBof()) {
					leftToGo--;
					simpleMoveBy(1);
				}
			}
			
			//przesuwamy porcjami; po wyjściu poza zakres cofamy porcję i dochodzimy do granicy pojedynczo
			while (leftToGo != 0) {
				// Chunks are at most 300 records. If a chunk lands outside the range, it is undone
				// and the rest is walked one record at a time, e.g. count 1000 with the first
				// chunk fine leaves 700 for simpleMoveBy.
				int moved;
				if (leftToGo > 0)
					moved = table.moveBy(Math.min(300,leftToGo));
				else
					moved = table.moveBy(Math.max(-300,leftToGo));
				
				if (!isCorrect()) {
					table.moveBy(-moved);
					return count - leftToGo + simpleMoveBy(leftToGo);
				}
				
				leftToGo -= moved;	
			}
			return count;
		} else return simpleMoveBy(count);	
	}

	/**
	 * Entering the range from BOF searches for its first record and entering from EOF searches for
	 * its last. A step that ends on BOF or EOF still counts in the signed total that is returned.
	 */
	private int simpleMoveBy(int count) {
		correct();
		int c = 0;
		if (count > 0) {
			while (!table.isEof() && c < count) {
				if (table.isBof()) {
					table.search(narrowRecord, narrowLength, true); 
				}
				else table.moveBy(1);
				correct();
				c++;
			}
			
		} else if (count < 0) {
			while (!table.isBof() && c > count) {
				if (table.isEof()) table.search(narrowRecord, narrowLength, false);
				else table.moveBy(-1);
				correct();
				c--;
			}
		}
		return c;
	}

	public void delete() {
		correct();
		table.delete();
	}

	/**
	 * The caller's length covers only fields after the narrowed ones; if the search lands before
	 * the range, next() is called.
	 */
	public void search(ReadOnlyRecord record, int length, boolean first) {
		Record r = new Record(record);
		fillRecord(r);
		table.search(r, narrowLength + length, first);
		if (isBof()) next();
	}

	/**
	 * The narrowed fields stay first so the range stays contiguous in the wrapped order.
	 */
	public void setOrder(ReadOnlyArray order) {
		Array a = new Array(narrowOrder);
		order.appendTo(a);
		table.setOrder(a);
	}

	/**
	 * Returns only the fields after the narrowed ones, e.g. (A,B,C) with narrowLength 2 gives (C).
	 */
	public ReadOnlyArray getOrder() {
		ReadOnlyArray o = table.getOrder();
		return new NarrowArray(o, narrowLength , o.getSize() - narrowLength);
	}

	public void setBof() {
		table.setBof();
	}

	public void setEof() {
		table.setEof();
	}

	public void dispose() {
		table.dispose();
		table = null;
	}

	/**
	 * Both sides get the same narrowed values, so they tie on those fields. A length of -1 is
	 * passed on unchanged; any other length is shifted, e.g. 1 with narrowLength 2 compares 3
	 * fields.
	 */
	public int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length) {
		Record lr = new Record(l);
		Record rr = new Record(r);
		fillRecord(lr);
		fillRecord(rr);
		int len = -1;
		if (length != -1) len = narrowLength + length;
		return table.compare(lr, rr, len);
	}

	public Transaction getTransaction() {
		return table.getTransaction();
	}

	public boolean isNull() {
		return table.isNull();
	}

	public Compare getRecordCompare() {
		return table.getRecordCompare();
	}
	
	/**
	 * Keeps only records inside the range; a null array stays null.
	 */
	private Array validateRecordArray(ReadOnlyArray arr) {
		if (arr == null)
			return null;
		
		Array newArr = new Array();
		for (int i = 0; i < arr.getSize(); i++) {
			ReadOnlyRecord rec = arr.getRecord(i);
			int r = table.compare(rec, narrowRecord, narrowLength);
			if (r == 0)
				newArr.add(rec);
		}
		
		return newArr;
	}
	
	/**
	 * A null array becomes an empty one.
	 */
	private Array fillRecordArray(ReadOnlyArray arr) {
		if (arr == null)
			return new Array();
		
		Array newArr = new Array();
		for (int i = 0; i < arr.getSize(); i++) {
			Record rec = new Record(arr.getRecord(i));
			fillRecord(rec);
			newArr.add(rec);
		}
		
		return newArr;
	}
	
	public void addBlock(ReadOnlyArray arr) {
		table.addBlock(fillRecordArray(arr));		
	}

	public void deleteBlock(ReadOnlyArray arr, int searchLength) {
		table.deleteBlock(fillRecordArray(arr), narrowLength + searchLength);
	}

	/**
	 * Returns null with no current record; the fetched block may run past the range, so it is
	 * filtered and the cursor corrected again.
	 */
	public Array getDownBlock(int count) {
		correct();
		if (!isCurrent()) return null;
		Array arr = table.getDownBlock(count);
		correct();
		arr = validateRecordArray(arr);
		return arr;
	}

	public Array getUpBlock(int count) {
		correct();
		if (!isCurrent()) return null;
		Array arr = table.getUpBlock(count);
		correct();
		arr = validateRecordArray(arr);
		return arr;
	}
	
	public void deletePrefix(ReadOnlyRecord rec, int searchLength) {
		Record newRec = new Record(rec);
		fillRecord(newRec);
		table.deletePrefix(newRec, narrowLength + searchLength);		
	}

	/**
	 * Both bounds get the narrowed values; unlike the up and down blocks, the result is not
	 * filtered.
	 */
	public ReadOnlyArray getBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
		correct();
		if (!isCurrent()) return null;
		Record newFrom = new Record(from);
		fillRecord(newFrom);
		Record newTo = new Record(to);
		fillRecord(newTo);
		ReadOnlyArray arr = table.getBlock(newFrom, newTo, searchLength + narrowLength);
		correct();
		return arr;
	}

	public void deleteBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
		Record newFrom = new Record(from);
		fillRecord(newFrom);
		Record newTo = new Record(to);
		fillRecord(newTo);
		table.deleteBlock(newFrom, newTo, searchLength + narrowLength);
	}

	public String toTableStreamString() {
		return this + "<-" + table.toTableStreamString();	}

	public Table getTable() {
		return table;
	}

	public FinalRecord getNarrowRecord() {
		return narrowRecord;
	}

	public int getNarrowLength() {
		return narrowLength;
	}
	
}
