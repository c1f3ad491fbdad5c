/*
 * Matches a record when the searched text occurs in the string form of any table field. Fields are
 * tried in getAllTableFields order, and checkRecord returns the first matching field id, or null.
 */
package qline.browser.action.standard.slowsearch;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.config.TabDefinitionBlock;

public class SlowSearchAllFieldsChecker extends SlowSearchValueChecker {

	public SlowSearchAllFieldsChecker(TabDefinitionBlock tabdef, FinalRecord settings) {
		super(tabdef, settings);
	}

	public boolean check(String fieldId, Object value) {
		String s = tabdef.getStringRepresentation(value, fieldId);
		return checkStrings(getSearchedString(),s);
	}


	public String checkRecord(FinalRecord r) {
		ReadOnlyArray arr = tabdef.getAllTableFields();
		for (int i = 0; i<arr.getSize(); i++) {
			String fieldId = arr.getString(i);
			boolean ok = check(fieldId,r.get(fieldId));
			if (ok) return fieldId;
		}
		return null;
	}

}
