/*
 * Wraps a table so that cursor moves skip rows the validator rejects, and steps off a rejected row
 * after an edit or a search.
 */
package qline.database;

import qline.basics.ReadOnlyRecord;

public class BooleanTable extends TunnelTable {
	protected BooleanRecordValidator validator;

	public BooleanTable(Table t, BooleanRecordValidator validator) {
		super(t);
		this.validator = validator;
	}

	/**
	 * BOF and EOF count as acceptable, so moves can stop at either end.
	 */
	private boolean stateOk() {
		if (!t.isCurrent())
			return true;

		return validator.validate(t.get());
	}

	public int moveBy(int count) {
		if (count == 0)
			return 0;

		int leftToGo = count;
		int dir = count > 0 ? 1 : -1;

		// A step out of a rejected row is not counted, so going from A past rejected B to C counts
		// once. The loop also never stops on a rejected row.
		boolean prevok = true;

		do {
			int raw = t.moveBy(dir);
			if (prevok)
				leftToGo -= raw;

			if (!t.isCurrent())
				return count - leftToGo;

			prevok = stateOk();
		} while (leftToGo != 0 || !prevok);

		return count;
	}

	public void modify(final ReadOnlyRecord r) {
		t.modify(r);

		if (!stateOk()) {
			moveBy(1);
		}
	}

	public void add(ReadOnlyRecord r) {
		t.add(r);

		if (!stateOk()) {
			moveBy(1);
		}
	}

	public void delete() {
		t.delete();

		if (!stateOk()) {
			moveBy(1);
		}
	}

	public void search(final ReadOnlyRecord record, int length, boolean first) {
		t.search(record, length, first);

		if (stateOk()) {
			return;
		}

		int dir = first ? 1 : -1;
		moveBy(dir);
	}

}
