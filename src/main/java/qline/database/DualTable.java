/*
 * Reads and cursor moves go through the view table t, while writes go to modifyTable, which is
 * opened separately on the same table name and possibly wrapped by the narrower, AutFunTable and
 * UpdaterTable. After a write the view is searched to the written record so both cursors agree.
 * With hasSingleTable, t itself, wrapped in UpdaterTable when an updater is given, plays both
 * roles.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.narrower.Narrower;

/**
 * Tabela złożona z tabeli widoku (t) i osobnej tabeli do modyfikacji (modifyTable),
 * chyba że hasSingleTable - wtedy obie role pełni jedna tabela.
 *
 */
public class DualTable extends TunnelTable {
	private Table modifyTable;
	private boolean hasSingleTable;

	public DualTable(Table t, String tableName, ReadOnlyArray sepLookups, Transaction trans, Narrower narrower, ReadOnlyArray autFuns, TableUpdater tableUpdater) {
		this(t,tableName,sepLookups,trans,narrower,autFuns,tableUpdater, false);
	}

	public DualTable(Table t, String tableName, ReadOnlyArray sepLookups, Transaction trans, Narrower narrower, ReadOnlyArray autFuns, TableUpdater tableUpdater, boolean hasSingleTable) {
		super(t);
		this.hasSingleTable = hasSingleTable;
		if (hasSingleTable) {
			if (tableUpdater != null)
				t = new UpdaterTable(t, tableUpdater);
			modifyTable = t;
		} else {
			// modifyTable is ordered by the narrower's internal fields followed by the view's
			// order.
			Array order = new Array();
			if (narrower != null)
				narrower.getInternalOrder().appendTo(order);
			t.getOrder().appendTo(order);
			modifyTable = trans.openTable(tableName, order, sepLookups);
			// The narrower wraps first, then AutFunTable, with UpdaterTable outermost, so writes
			// reach UpdaterTable first.
			if (narrower != null)
				modifyTable = narrower.makeTable(modifyTable);
			if (autFuns != null && autFuns.getSize() > 0)
				modifyTable = new AutFunTable(modifyTable, autFuns);
			if (tableUpdater != null)
				modifyTable = new UpdaterTable(modifyTable, tableUpdater);
		}
	}

	public FinalRecord get() {
		if (hasSingleTable) return modifyTable.get();
		FinalRecord r = t.get();
		// Rows carrying __GRPLINE__ come back from the view as they are; other rows are looked up
		// in modifyTable and returned from there.
		boolean virtual = r.get("__GRPLINE__") != null;
		if (virtual)
			return r;
		modifyTable.search(r);
		return modifyTable.get();
	}

	public FinalRecord getView() {
		return t.get();
	}

	public void modify(ReadOnlyRecord r) {
		if (hasSingleTable)  {
			// a MEMORY table's cursor is shared by all who open it (the POP3 accounts read by the receive)
			modifyTable.search(t.get());
			modifyTable.modify(r);
			return;
		}
		// modifyTable is moved to the view's record before the change, and the view then follows
		// the changed record.
		modifyTable.search(t.get());
		modifyTable.modify(r);
		t.search(r);
	}

	public void add(ReadOnlyRecord r) {
		if (hasSingleTable)  {
			modifyTable.add(r);
			return;
		}
		modifyTable.add(r);
		t.search(r);
	}

	public void delete() {
		if (hasSingleTable)  {
			modifyTable.delete();
			return;
		}
		modifyTable.search(t.get());
		modifyTable.delete();
		// The view follows modifyTable's new current record, or goes to EOF if there is none.
		if (modifyTable.isCurrent())
			t.search(modifyTable.get());
		else
			t.setEof();
	}

	public Record newRecord() {
		return modifyTable.newRecord();
	}

	public void dispose() {
		super.dispose();
		// In single mode modifyTable is t or wraps it, so only the separate table is disposed
		// here.
		if (!hasSingleTable)
			modifyTable.dispose();
		//t disposed in super
	}
}
