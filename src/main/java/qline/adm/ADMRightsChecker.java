/*
 * Checks the stored view rights of the logged-in user against the ADM_RIGHTS table, using a
 * transaction created from that table's base node. open must be called before canView, and dispose
 * must be called afterwards. The lookup starts at the user and walks up through getFather until a
 * row for the parent and object pair is found.
 */
package qline.adm;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.Table;
import qline.database.Transaction;
import qline.user.UserInfo;

public class ADMRightsChecker {
	private Transaction tr;
	private Table admTable;
	private String ADM_BASE = "ADM_RIGHTS";
	
	public ADMRightsChecker() { }
	
	public void open() {
		tr = Application.app.getBaseTabDefBlock(ADM_BASE).getBaseNode().createTransaction();
		admTable = tr.openTable(ADM_BASE, Array.createArray("QUSER","OBJECT_PARENT_ID","OBJECT_ID", "ID"));
	}
	
	public boolean canView(String parentObject, String object) {
		// With no row anywhere in the user chain the object is visible, and a row with nonzero
		// VISABLED hides it. getAdmRec runs twice, repeating the search.
		if (getAdmRec(parentObject, object) != null && getAdmRec(parentObject, object).getInt("VISABLED", 0) != 0)
			return false;
		return true;
	}
	
	private ReadOnlyRecord getAdmRec(UserInfo ui, String parentObject, String object) {
		if (ui == null) return null;
		Record searchRec = new Record();
		searchRec.put("QUSER", ui.getLogin());
		searchRec.put("OBJECT_PARENT_ID", parentObject);
		searchRec.put("OBJECT_ID", object);
		if (admTable.search(searchRec, 3))
			return admTable.get();
		// The search moves up to the father user and ends with null once the chain has no more
		// users.
		return getAdmRec(ui.getFather(), parentObject, object);
	}
	
	private ReadOnlyRecord getAdmRec(String parentObject, String object) {
		return getAdmRec(Application.app.getUser(), parentObject, object);
	}
		
	public void dispose() {
		// The table is disposed before the transaction it was opened in.
		admTable.dispose();
		tr.dispose();
	}
}
