/*
 * Focus panel that wraps one field's component and control. On focus gain and loss it tells the
 * FieldInfoServer which field is current, unless focusReaction is off. It may belong to a
 * GroupInfo, whose focus reaction is switched together with its own. It can also hold a startup
 * procedure that runs on focus gain, by default only once.
 */
package qline.recordedit;

import qline.scm.BasicFocusConductorPanel;
import qline.scm.Color;
import qline.scm.Component;
import qline.win.FieldControl;

public class FieldInfo extends BasicFocusConductorPanel {

	private String fieldId;

	private Component c;

	private FieldControl control;

	private FieldInfoServer re;

	private GroupInfo group;

	/**
	 * A false value suppresses only the next gain. keyFocusGain sets the flag back to true after
	 * checking it.
	 */
	private boolean focusReaction;

	private Runnable proc;

	private boolean disableReaction;
	
	protected boolean autoDisableStartupProcAfterRun;

	public FieldInfo(String fieldId, Component c, FieldControl control,
			FieldInfoServer re) {
		super(false);
		this.re = re;
		this.c = c;
		this.control = control;
		this.fieldId = fieldId;
		setChild(c);
		focusReaction = true;
		autoDisableStartupProcAfterRun = true;
	}

	public void setAutoDisableStartupProcAfterRun(boolean autoDisableStartupProcAfterRun) {
		this.autoDisableStartupProcAfterRun = autoDisableStartupProcAfterRun;
	}
	
	public Component getComponent() {
		return c;
	}

	public FieldControl getControl() {
		return control;
	}
	
	/**
	 * Keeps fieldId and group. setPanelColor throws NullPointerException until setControlChild
	 * supplies a new control.
	 */
	public void removeControlChild() {
		removeChild();
		c = null;
		control = null;
	}
	
	public void setControlChild(Component c, FieldControl control) {
		this.control = control;
		this.c = c;
		setChild(c);
	}

	/**
	 * These overloads take String and FieldInfo, so they do not override Object.equals. They
	 * compare field ids only.
	 */
	public boolean equals(String s) {
		return s.equals(fieldId);
	}

	public boolean equals(FieldInfo o) {
		return fieldId.equals(o.getFieldId());
	}

	public void keyFocusGain(int modifiers) {
		super.keyFocusGain(modifiers);
		if(focusReaction)
			re.setCurrentFieldInfo(this);
		focusReaction = true;
		runStartupProc();
	}

	public void keyFocusLost() {
		super.keyFocusLost();
		if(focusReaction)
			re.setCurrentFieldInfo(null);
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFocusReaction(boolean state) {
		focusReaction = state;
		if(group != null) {
			group.setFocusReaction(state);
		}
	}

	/**
	 * Leaves the old group before joining the new one, so a field id is listed in at most one
	 * group through this method. Passing null just leaves the old group.
	 */
	public void setGroupControl(GroupInfo grpInfo) {
		if(group != null)
			group.remove(fieldId);
		group = grpInfo;
		if(grpInfo != null)
			grpInfo.add(fieldId);
	}

	public void setStartupProc(Runnable proc, boolean disableReaction) {
		this.proc = proc;
		this.disableReaction = disableReaction;
	}

	/**
	 * Moves focus to the first child, then runs the procedure. With disableReaction, focus
	 * reactions of this field and its group are off while the procedure runs, so focus moves
	 * inside it neither change the current field nor trigger group entry or exit. Afterwards both
	 * get back this field's earlier flag.
	 */
	public void runStartupProc() {
		if(proc == null)
			return;
		traversFocusToFirst();
		boolean old = focusReaction;
		if(disableReaction)
			setFocusReaction(false);
		proc.run();
		if(disableReaction)
			setFocusReaction(old);
		if(autoDisableStartupProcAfterRun)
			setStartupProc(null, false);
	}

	public boolean getFocusReaction() {
		return focusReaction;
	}

	public void setPanelColor(Color c) {
		control.setPanelColor(c);
	}
}
