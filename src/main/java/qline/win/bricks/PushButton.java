/*
 * A toggle button whose state is the Param's integer: 1 means pushed. A left click or releasing
 * Space flips it unless readOnly is set, and Enter moves focus on.
 */
package qline.win.bricks;

import qline.basics.Param;
import qline.win.FieldControl;
import qline.scm.Input;

public class PushButton extends AbstractToggleButton implements FieldControl {
	public PushButton(Param param, String text) {
		super(param, text);
	}
	public PushButton(String text) {
		this(new Param(), text);
	}
	public boolean isPushed() {
		// Any value other than 1 counts as not pushed.
		if(param.getInt(0) == 1) return true;
		else return false;
	}
	protected void mouseClick(int button, int clicks) {
		if(readOnly) return;

		if(button != Input.MOUSE_LEFT) return;
		if(hasKeyFocus() == false) needKeyFocus();
		// Flips 0 to 1 and any non-zero value to 0, so a value of 2 becomes 0.
		param.set(param.getInt(0) == 0 ? 1 : 0);
	}
	protected void keyPress(int keyCode) {
		if(keyCode == Input.VK_ENTER && getKeyModifiers() == 0) {
			traversFocusForward();
		}
	}
	protected void keyRelease(int keyCode) {
		if(readOnly) return;
		if(keyCode == Input.VK_SPACE && getKeyModifiers() == 0) {
			param.set(param.getInt(0) == 0 ? 1 : 0);
		}
	}
}
