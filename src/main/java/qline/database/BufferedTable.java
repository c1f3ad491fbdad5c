/*
 * Caches a window of up to bufSize rows around the cursor of a wrapped table, so that short cursor
 * moves are served from memory. The buffer fills lazily on the first cursor query and grows by one
 * chunk, a third of its size, above or below. Larger jumps, and every write, search or reorder,
 * drop the buffer and hand the work to the table. While the buffer is active, the table's own
 * cursor sits at a known offset from it, which clearBuf uses to put the cursor back on the logical
 * row.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class BufferedTable extends TunnelTable {
	public static final int DEF_BUF_SIZE = 75;

	private boolean active;
	private Array buf = new Array();
	private int bufTop;
	private int bufSize;
	/**
	 * hasBof and hasEof mark that the buffer already reaches the table's start or end, so moves
	 * past it stop there without reading.
	 */
	private boolean hasBof;
	private boolean hasEof;
	/**
	 * Offset from the table cursor to buf[0]: moving the table by diff + i reaches the row held in
	 * buf[i].
	 */
	private int diff;
	/**
	 * Index into buf of the logical row; -1 means BOF and bufTop means EOF.
	 */
	private int current;
	private int chunk;

	public BufferedTable(Table t) {
		this(t, DEF_BUF_SIZE);
	}

	public BufferedTable(Table t, int bufSize) {
		super(t);

		// minimum buffer size
		if (bufSize < 6)
			bufSize = 6;

		this.bufSize = bufSize;
		buf.setSize(bufSize);
		// The default size of 75 gives chunks of 25; the minimum of 6 gives chunks of 2.
		chunk = bufSize / 3;
	}

	public Record newRecord() {
		return t.newRecord();
	}

	private void activate() {
		if (active)
			return;

		active = true;
		if (t.isEof()) {
			hasEof = true;
			current = 0;
			bufTop = 0;
			diff = 0;
		} else if (t.isBof()) {
			hasBof = true;
			current = -1;
			bufTop = 0;
			diff = 1;
		} else {
			buf.put(0, t.get().makeFinal());
			current = 0;
			bufTop = 1;
			diff = 0;
		}
	}

	public void clearBuf() {
		if (!active)
			return;

		active = false;
		int m = diff + current;

		// Returns the table cursor to the logical row, which lies diff + current rows away.
		if (!t.isNull()) {
			if (m != 0)
				t.moveBy(m);
		} else {
			t.setFirst();
		}

		diff = 0;
		current = 0;
		hasEof = false;
		hasBof = false;

		while (bufTop > 0) {
			bufTop--;
			buf.put(bufTop, null);
		}
	}

	public boolean isBof() {
		activate();

		if (current < 0)
			return true;
		return false;
	}

	public boolean isEof() {
		activate();

		if (current >= bufTop)
			return true;
		return false;
	}

	public FinalRecord get() {
		activate();
		if (current < 0 || current >= bufTop)
			throw new IllegalStateException("Tabela w stanie BOF lub EOF!");

		return (FinalRecord) buf.get(current);
	}

	public void modify(final ReadOnlyRecord r) {
		clearBuf();
		t.modify(r);
	}

	public void add(ReadOnlyRecord r) {
		clearBuf();
		t.add(r);
	}

	private void insertUp(final ReadOnlyArray arr) {
		hasEof = false;

		// Overflow drops rows from the bottom: with bufSize 6, bufTop 5 and a block of 2, bufTop
		// is cut to 4, rows 0..3 shift to 2..5, and the block goes reversed into 0..1.
		if (bufTop > bufSize - arr.getSize()) {
			bufTop = bufSize - arr.getSize();
		}

		for (int i = bufTop - 1; i >= 0; i--) {
			buf.put(i + arr.getSize(), buf.get(i));
		}

		for (int i = 0; i < arr.getSize(); i++) {
			buf.put(arr.getSize() - 1 - i, arr.get(i));
		}

		bufTop += arr.getSize();
		current += arr.getSize();
		diff -= arr.getSize();
	}

	private void insertDown(final ReadOnlyArray arr) {
		hasBof = false;
		int move = 0;

		// Overflow drops rows from the top: with bufSize 6, bufTop 5 and a block of 2, move is 1,
		// so current and bufTop fall by 1 and diff rises by 1.
		if (bufTop > bufSize - arr.getSize()) {
			move = arr.getSize() - (bufSize - bufTop);
		}

		if (move > 0) {
			for (int i = move; i < bufTop; i++) {
				buf.put(i - move, buf.get(i));
			}

			bufTop -= move;
			current -= move;
			diff += move;
		}

		for (int i = 0; i < arr.getSize(); i++) {
			buf.put(bufTop + i, arr.get(i));
		}

		bufTop += arr.getSize();
	}

	private void readUp() {
		// Puts the table cursor on the row just above buf[0], which then sits at offset 1.
		t.moveBy(diff - 1);
		diff = 1;

		if (t.isBof()) {
			hasBof = true;
			return;
		}

		Array arr = t.getUpBlock(chunk);
		if (arr != null) {
			insertUp(arr);
			diff += arr.getSize();
		}

		if (t.isBof())
			hasBof = true;
	}

	private void readDown() {
		// Puts the table cursor on the row just below the last buffered row, so buf[bufTop] would
		// sit at offset 0.
		t.moveBy(diff + bufTop);
		diff = -bufTop;

		if (t.isEof()) {
			hasEof = true;
			return;
		}

		Array arr = t.getDownBlock(chunk);
		if (arr != null) {
			insertDown(arr);
			diff -= arr.getSize();
		}

		if (t.isEof())
			hasEof = true;
	}

	public int moveBy(int count) {
		activate();

		if (count == 0)
			return 0;

		int nc = current + count;

		if (nc >= 0 && nc < bufTop) {
			current = nc;
			return count;
		}

		if (count < 0) {
			if (hasBof && nc < 0) {
				// Returns the steps actually taken: going from current 2 to BOF at -1 is -3.
				int r = -current - 1;
				current = -1;
				return r;
			}

			// A target more than a chunk above the buffer is reached directly on the table instead
			// of by reading blocks.
			if (-nc > chunk) {
				clearBuf();
				return t.moveBy(count);
			}

			readUp();

			if (current + count < 0) {
				int r = -current - 1;
				current = -1;
				return r;
			}
		} else {
			if (hasEof && nc >= bufTop) {
				int r = bufTop - current;
				current = bufTop;
				return r;
			}

			if (nc - (bufTop - 1) > chunk) {
				clearBuf();
				return t.moveBy(count);
			}

			readDown();

			if (current + count >= bufTop) {
				int r = bufTop - current;
				current = bufTop;
				return r;
			}
		}

		current += count;
		return count;
	}

	public void delete() {
		clearBuf();
		t.delete();
	}

	public void search(final ReadOnlyRecord record, int length, boolean first) {
		clearBuf();
		t.search(record, length, first);
	}

	public void setOrder(final ReadOnlyArray order) {
		clearBuf();
		t.setOrder(order);
	}

	public ReadOnlyArray getOrder() {
		return t.getOrder();
	}

	/**
	 * When the buffer already holds the first row, BOF is reached without touching the table.
	 */
	public void setBof() {
		if (!hasBof) {
			clearBuf();
			t.setBof();
			activate();
		} else
			current = -1;
	}

	public void setEof() {
		if (!hasEof) {
			clearBuf();
			t.setEof();
			activate();
		} else
			current = bufTop;
	}

	public void dispose() {
		clearBuf();
		t.dispose();
		t = null;
	}

	public int compare(final ReadOnlyRecord l, final ReadOnlyRecord r, int length) {
		return t.compare(l, r, length);
	}

	public Transaction getTransaction() {
		return t.getTransaction();
	}

	public boolean isNull() {
		return t.isNull();
	}

	public Compare getRecordCompare() {
		return t.getRecordCompare();
	}

	public void addBlock(final ReadOnlyArray arr) {
		clearBuf();
		t.addBlock(arr);
	}

	public void deleteBlock(final ReadOnlyArray arr, int searchLength) {
		clearBuf();
		t.deleteBlock(arr, searchLength);
	}

	public void deletePrefix(final ReadOnlyRecord rec, int searchLength) {
		clearBuf();
		t.deletePrefix(rec, searchLength);
	}
}
