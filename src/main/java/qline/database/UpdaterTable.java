/*
 * Keeps a TableUpdater in step with every add, modify and delete on the table passed to the
 * constructor, either by handing it each change or by replaying all records; block fetches pass
 * straight through.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class UpdaterTable extends TunnelTable {
	TableUpdater upd;
	
	public UpdaterTable(Table t, TableUpdater upd) {
		super(t);
		this.upd = upd;
		if(upd.doRecountSumsOnStart())
			doRecount(null);
	}
	
	/**
	 * Resets the updater and feeds it every record from first to last; the scan moves the cursor,
	 * so when r is given it is searched for afterwards to restore the position.
	 */
	private void doRecount(ReadOnlyRecord r) {
		upd.reset();
		t.setFirst();
		while(t.isCurrent()) {
			upd.addRecord(t.get());
			t.next();
		}
		if(r!=null)
			t.search(r);
	}
	
	public void modify(ReadOnlyRecord r) {
		FinalRecord oldRec = t.get();
		t.modify(r);
		if(upd.doRecountAlways())
			doRecount(r);
		else
			upd.modifyRecord(oldRec,r);
	}
	
	public Record newRecord() {
		return upd.newRecord(t.newRecord());
	}
	
	public void add(ReadOnlyRecord r) {
		t.add(r);
		if(upd.doRecountAlways())
			doRecount(r);
		else
			upd.addRecord(r);
	}
	
	public void delete() {
		FinalRecord oldRec = t.get();
		t.delete();
		if(upd.doRecountAlways())
			doRecount(oldRec);
		else
			upd.removeRecord(oldRec);
	}
	
	public void dispose() {
		upd.dispose();
		t.dispose();
	}
	
	public Array getUpBlock(int count) {
		return t.getUpBlock(count);
	}

	public Array getDownBlock(int count) {
		return t.getDownBlock(count);
	}
}
