/*
 * Push-style toggle kept in step with a shared Param, like RadioBox. Gaining focus writes this
 * button's value, a param change that pushes it pulls focus to it, and a left click asks for
 * focus. Here focus selects even in a read-only panel; only clicks are ignored there.
 */
package qline.win.bricks;

import qline.basics.Param;
import qline.scm.FocusServer;
import qline.win.graph_conductors.PushButtonsPanel;
import qline.scm.Input;

/**
 * toggle button working like a radio button: pushed when param holds its value
 */
public class SwitchButton extends AbstractToggleButton {

    private int value;
    private int prevValue;
    private PushButtonsPanel buttonsPanel;

    public SwitchButton(PushButtonsPanel buttonsPanel, String label, Param param, int value) {
	super(param, label);
	this.value = value;
	this.buttonsPanel = buttonsPanel;
	setFocusTraversable(true);
    }

    public boolean isPushed() {
	// A null param means no button is pushed; otherwise the button is pushed exactly when param
	// equals value.
	if (param.get() == null) {
	    return false;
	}
	if (param.getInt() == value) {
	    return true;
	}
	return false;
    }

    public void doKeyFocusChange() {
	if (hasKeyFocus()) {
	    // Focus gained by keyboard or click pushes this button. The others unpush because their
	    // isPushed no longer matches the shared param.
	    param.set(value);
	}
	needPaint();
    }

    private void checkFocused() {
	if (!isPushed()) {
	    return;
	}
	FocusServer serv = myKeyFocusClient.getFocusServer();
	if (serv != null && serv.getFocused() == null && isFocusTraversable()) {
	    serv.setFocused(myKeyFocusClient);
	}
    }

    public void doParamChange() {
	// Moves focus to the pushed button, so a param set from outside the group also moves focus.
	if (isPushed()) {
	    FocusServer serv = myKeyFocusClient.getFocusServer();
	    if (serv != null && isFocusTraversable()) {
		serv.setFocused(myKeyFocusClient);
	    }
	}
	needPaint();
	prevValue = param.getInt(-1);
    }

    public void doMouseButtonChange() {
	// Read-only panels ignore clicks. Button Input.MOUSE_LEFT only requests focus, and the focus change does the
	// pushing.
	if (!buttonsPanel.isReadOnly() && getMouseButton() == Input.MOUSE_LEFT) {
	    needKeyFocus();
	}
    }
}
