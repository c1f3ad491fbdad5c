/*
 * Table updater that carries changes in rows into one matching record of another table. For each
 * added, removed or modified row, it finds the external record whose searchFields equal the row's
 * sourceFields. It then lets RecordEditTableUpdater apply the row to that record with direction +1
 * or -1, reruns the parent tab definition's auto functions on it and writes it back. Rows with no
 * matching external record are ignored.
 */
package qline.recordedit;

import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.TableUpdater;
import qline.database.Transaction;

public class ExternalBaseFunUpdater implements TableUpdater {

	private RecordEditTableUpdater recupd;

	private Table externalTable;

	private FinalArray sourceFields;

	private FinalArray searchFields;

	private AutFunManager autMgr;

	public ExternalBaseFunUpdater(RecordEditTableUpdater fldupdater,
			Transaction tr, String externalBase, FinalArray sourceFields,
			FinalArray searchFields) {
		this.recupd = fldupdater;
		this.sourceFields = sourceFields;
		this.searchFields = searchFields;
		// The external table is opened on searchFields, which is what findExternalRecord searches
		// by. dispose releases it.
		externalTable = tr.openTable(externalBase, searchFields);
		autMgr = new AutFunManager(fldupdater.getParentTabDef());
	}

	public void addRecord(ReadOnlyRecord rec) {
		calculateRecord(rec, 1);
	}

	public void removeRecord(ReadOnlyRecord rec) {
		calculateRecord(rec, -1);
	}

	public void modifyRecord(ReadOnlyRecord oldrec, ReadOnlyRecord newrec) {
		// A modification is handled as the old row's contribution being taken away (-1), followed
		// by the new row's being applied (+1).
		calculateRecord(oldrec, -1);
		calculateRecord(newrec, 1);
	}

	private FinalRecord findExternalRecord(ReadOnlyRecord rec) {
		Record searchrec = new Record();
		// Values are copied by position: the i-th source field of the row goes into the i-th
		// search field of the search record.
		rec.copyTo(sourceFields, searchrec, searchFields);
		// All search fields take part in the search. No match gives null, and calculateRecord then
		// does nothing.
		if(!externalTable.search(searchrec, searchFields.getSize())) { 
			return null;
		}
		return externalTable.get();
	}

	private void calculateRecord(ReadOnlyRecord rec, int dir) {
		FinalRecord found = findExternalRecord(rec);
		if(found == null) {
			return;
		}
		Record externalRec = new Record(found);
		// The parent data must be set before calculateRecord, so the row is applied to this
		// external record and not to another one.
		recupd.setParentData(externalRec);
		recupd.calculateRecord(rec, dir);
		externalTable.modify(autMgr.evalRecord(externalRec));
	}

	public boolean doRecountSumsOnStart() {
		return false;
	}

	public boolean doRecountAlways() {
		return false;
	}

	public void reset() {
	}

	public Record newRecord(Record rec) {
		return rec;
	}

	public void dispose() {
		externalTable.dispose();
	}

}
