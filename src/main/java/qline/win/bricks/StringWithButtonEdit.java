/*
 * Joins a StringEdit and a Button into one field control inside a SerialCutPanel. Most setters
 * pass straight to the edit. Making it read-only also disables the button's action. Focus requests
 * and the screen rectangle both go to the edit.
 */
package qline.win.bricks;

import qline.basics.Action;
import qline.basics.Param;
import qline.scm.Color;
import qline.scm.Conductor;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.layout.SerialCutPanel;
import qline.win.layout.SerialPanel;

public class StringWithButtonEdit extends Conductor implements FieldControl {

    int len;
    int edilen;
    StringEdit stringEdit;
    Action action;
    private Button button;
    SerialPanel serial = null;

    public StringWithButtonEdit(Param p, int len, int edilen, Action action) {
	// len becomes the edit's maximum length and edilen its preferred width, matching StringEdit's
	// parameters.
	stringEdit = new StringEdit(p, len, edilen);
	this.len = len;
	this.edilen = edilen;
	this.action = action;
	serial = new SerialCutPanel(SerialPanel.VERT);
	
	// Only the edit is added as RESIZABLE; the button is added without it.
	serial.add(stringEdit, SerialPanel.RESIZABLE);
	button = new Button(action);
	
	serial.add(button);
	setConductorBody(serial);
    }

    public void setButtonTraversable(boolean state) {
	button.setIsFocusTraversable(state);
    }

    public void setReadOnly(boolean state) {
	stringEdit.setReadOnly(state);
	action.setEnabled(!state);
    }

    public void setBackgroundColor(Color c) {
	stringEdit.setBackgroundColor(c);
    }

    public void setCapital(boolean state) {
	stringEdit.setCapital(state);
    }

    public void setFCapital(boolean state) {
	stringEdit.setFCapital(state);
    }

    public void setTextColor(Color c) {
	stringEdit.setTextColor(c);
    }

    public void setFont(Font font) {
	stringEdit.setFont(font);
    }

    /**
     * The panel colour is ignored by this control.
     */
    public void setPanelColor(Color c) {
    }

    public Rectangle getAbsoluteRectangle() {
	// Reports the edit's rectangle, not the button's.
	return stringEdit.getAbsoluteRectangle();
    }

    public void needKeyFocus() {
	stringEdit.needKeyFocus();
    }
}
