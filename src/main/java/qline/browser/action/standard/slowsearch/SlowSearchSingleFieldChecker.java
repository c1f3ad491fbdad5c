/*
 * Matches a record when the searched text occurs in the string form of the one field fixed at
 * construction. check rejects any other field id.
 */
package qline.browser.action.standard.slowsearch;

import qline.basics.FinalRecord;
import qline.config.TabDefinitionBlock;

public class SlowSearchSingleFieldChecker extends SlowSearchValueChecker {

	private String fieldId;
	
	public SlowSearchSingleFieldChecker(TabDefinitionBlock tabdef, FinalRecord settings, String fieldId) {
		super(tabdef, settings);
		this.fieldId=fieldId;
	}

	public String checkRecord(FinalRecord r) {
		boolean ok = check(fieldId,r.get(fieldId));
		if (ok) return fieldId;
		return null;
	}
	
	public boolean check(String fieldId, Object value) {
		if (!this.fieldId.equals(fieldId)) return false;
		String s = tabdef.getStringRepresentation(value,fieldId);
		return checkStrings(getSearchedString(),s);
	}
	
}
