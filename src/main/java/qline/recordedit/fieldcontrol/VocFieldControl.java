/*
 * Wraps a field's component in a vertical panel with a sign button under it. The button does not
 * run the supplied action directly. Instead it hands that action to the field's startup procedure,
 * which runs now if the field has focus and otherwise once focus returns. Styling and focus calls
 * are passed through to the wrapped field control.
 */
package qline.recordedit.fieldcontrol;

import qline.basics.Action;
import qline.basics.ReadOnlyArray;
import qline.recordedit.FieldControlManager;
import qline.recordedit.FieldInfo;
import qline.scm.BasicConductor;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.bricks.SignButton;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;

public class VocFieldControl extends BasicConductor implements FieldControl, Runnable {
	private FieldControl fld;
	private FieldControlManager fldmgr;
	private SignButton button;
	private Action action;
	private Action myAction;
	/**
	 * When true, setReadOnly leaves the button's enabled state alone, so the button stays usable
	 * on a read-only field.
	 */
	private boolean buttonAlwaysActive;

	public VocFieldControl(Component comp, FieldControl fld, Action action, FieldControlManager fldmgr) {
		this(comp, fld, action, fldmgr, 0, false);
	}

	public VocFieldControl(Component comp, FieldControl fld, Action action, FieldControlManager fldmgr, int polStyle,
			boolean buttonAlwaysActive) {
		this.fld = fld;
		this.fldmgr = fldmgr;
		this.action = action;
		this.buttonAlwaysActive = buttonAlwaysActive;
		SerialPanel serial = new SerialCutPanel(SerialPanel.VERT);
		serial.add(comp, SerialPanel.RESIZABLE);

		// The button gets its own action built on this Runnable, so a press goes through run()
		// rather than straight to the supplied action. It starts enabled only if the supplied
		// action is.
		myAction = new Action(this, action.isEnabled());
		button = new SignButton(myAction, polStyle);
		serial.add(button);
		setChild(serial);
	}

	public FieldControl getFieldControl() {
		return fld;
	}

	public void setReadOnly(boolean state) {
		fld.setReadOnly(state);
		// Without the always-active flag, the button's enablement is the inverse of read-only: a
		// read-only field gets a disabled button.
		if (!buttonAlwaysActive) {
			myAction.setEnabled(!state);
		}
	}

	public void setBackgroundColor(Color c) {
		fld.setBackgroundColor(c);
	}

	public void setCapital(boolean state) {
		fld.setCapital(state);
	}

	public void setFCapital(boolean state) {
		fld.setFCapital(state);
	}

	public void setTextColor(Color c) {
		fld.setTextColor(c);
	}

	public void setFont(Font font) {
		fld.setFont(font);
	}

	public void run() {
		ReadOnlyArray ro = fldmgr.getControlArray();
		for (int i = 0; i < ro.getSize(); i++) {
			FieldInfo fldinfo = (FieldInfo) ro.get(i);
			// The match is by identity with this wrapper, not the inner field. The first match
			// ends the search, and if nothing matches the press does nothing.
			if (fldinfo.getControl() == this) {
				fldinfo.setStartupProc(action, true);
				if (fldinfo.hasKeyFocus()) {
					// The field already has focus, so the startup procedure runs at once.
					fldinfo.runStartupProc();
				} else {
					fldinfo.needKeyFocus();
					fldinfo.traversFocusToFirst(); // run startup on getting the focus again
				}
				return;
			}
		}
	}

	public Rectangle getAbsoluteRectangle() {
		return fld.getAbsoluteRectangle();
	}

	public void needKeyFocus() {
		fld.needKeyFocus();
	}

	public void setPanelColor(Color c) {
		fld.setPanelColor(c);
	}
}
