package qline.browser.action.standard.slowsearch;

import qline.basics.FinalRecord;

/**
 * Result of the slow search:
 * shown record and field where the match was found
 *
 */
public class SlowSearchFinding {

	private FinalRecord r;
	
	private String fieldId;
	
	/**
	 * fieldId is null when the finding only marks a starting record rather than a match.
	 */
	public SlowSearchFinding(FinalRecord r, String fieldId) {
		this.fieldId=fieldId;
		this.r=r;
	}
	
	public String getFieldId() {
		return fieldId;
	}
	
	public FinalRecord getRecord() {
		return r;
	}

	public Object getResult() {
		return r.get(fieldId);
	}
	
}
