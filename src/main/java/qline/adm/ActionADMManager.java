/*
 * Wraps an Action with rights read from a record, where ENABLED or VISABLED equal to 0 grants the
 * right and a null record grants both. The granted flags cap later calls: setEnabled and
 * setVisible can always turn a state off, but turn it on only when the right was granted. The
 * enabled state lives in the Action and visibility in a field here.
 */
package qline.adm;

import qline.basics.Action;
import qline.basics.ReadOnlyRecord;

public class ActionADMManager implements ADMObjectRights {
	private Action action;
	private boolean isVisible, rightsEnabled, rightsVisible;
	private ReadOnlyRecord record;
	private String admId;
	
	
	public ActionADMManager(Action action, ReadOnlyRecord record, String admId) {
		this.action = action;
		this.record = record;
		this.admId = admId;
		if (record == null) {
			setRightsEnabled(true);
			setRightsVisible(true);
		} else {
			setRightsEnabled(record.getInt("ENABLED") == 0 ? true : false);
			setRightsVisible(record.getInt("VISABLED") == 0 ? true : false);
		}
	}
	
	private void setRightsEnabled(boolean state) {
		rightsEnabled = state;
		setEnabled(state);
		action.setEnabled(state);
	}

	private void setRightsVisible(boolean state) {
		rightsVisible = state;
		setVisible(state);
		isVisible = state;
	}
	
	public boolean isEnabled() {
		return action.isEnabled();
	}
	
	public boolean isVisible() { 
		return isVisible; 
	}
	
	public void setEnabled(boolean enabled) {
		// For example, with the enable right denied, setEnabled(true) leaves the action unchanged,
		// while setEnabled(false) still disables it.
		if (rightsEnabled || enabled == false)
			action.setEnabled(enabled);
	}
	
	public void setVisible(boolean visible) {
		if (rightsVisible || visible == false)
			isVisible = visible;
	}
	
	public Action getAction() {
		return action;
	}
	
	public String getADMId() {
		return admId;
	}

}
