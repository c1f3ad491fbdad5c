/*
 * Focus panel for a group of fields. Gaining focus calls recmgr.doGroupEntry with this group, and
 * losing focus calls doGroupExit, unless focusReaction is off. Like in FieldInfo, the suppression
 * lasts only until the next gain. The member field ids are kept without duplicates through add and
 * remove.
 */
package qline.recordedit;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.scm.BasicFocusConductorPanel;

public class GroupInfo extends BasicFocusConductorPanel {

	private RecordEditRecordManager recmgr;

	private boolean focusReaction;

	private Array fieldIdArray;

	private Record saveRec;

	public GroupInfo(RecordEditRecordManager recmgr) {
		super(false);
		this.recmgr = recmgr;
		focusReaction = true;
		fieldIdArray = new Array();
	}

	public void keyFocusGain(int modifiers) {
		super.keyFocusGain(modifiers);
		if(focusReaction) {
			recmgr.doGroupEntry(this);
		}
		focusReaction = true;
	}

	public void keyFocusLost() {
		super.keyFocusLost();
		if(focusReaction) {
			recmgr.doGroupExit();
		}
	}

	public void setFocusReaction(boolean state) {
		focusReaction = state;
	}

	public void add(String fieldId) {
		// Adding an id that is already present, or removing one that is absent, does nothing.
		if(fieldIdArray.find(fieldId) >= 0)
			return;
		fieldIdArray.add(fieldId);
	}

	public void remove(String fieldId) {
		if(fieldIdArray.find(fieldId) == -1)
			return;
		fieldIdArray.remove(fieldId);
	}

	public ReadOnlyArray getFieldList() {
		return fieldIdArray;
	}

}
