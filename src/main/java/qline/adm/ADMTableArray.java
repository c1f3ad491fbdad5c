/*
 * Keeps rights rows in one Record keyed by OBJECT_ID, so a later row with the same id replaces the
 * earlier one. Lookups return the row for an object id, and toString prints each stored row on its
 * own line.
 */
package qline.adm;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class ADMTableArray {
	private Record admObjects;
	
	public ADMTableArray() {
		admObjects = new Record();
	}
	
	public void put(FinalRecord f) {
		String object = f.getString("OBJECT_ID");
		admObjects.put(object, f);
	}
	
	public ReadOnlyRecord getADMObjectRightsRecord(String objectId) {
		return admObjects.getRecord(objectId);
	}
	
	public String toString() {
		ReadOnlyArray fields = admObjects.getFields();
		String s = "";
		for (int i = 0; i < fields.getSize(); i++) {
			s += getADMObjectRightsRecord(fields.getString(i))+"\n";
		}
		return s;
	}
	
	public ReadOnlyRecord toReadOnlyRecord() {
		return admObjects;
	}
}
