/*
 * Text field bound to a Param as a string, with an optional length cap.
 */
package qline.win.bricks;

import qline.basics.Param;

public class StringEdit extends ControlEdit {

    public static final int NO_LEN_LIMIT = -1;

    public StringEdit(Param param, int maxLength, int prefWidth) {
	super(param);
	setMaxLength(maxLength);
	setPrefWidth(prefWidth);
    }

    protected String getParamString() {
	if (param.get() == null) {
	    // A null param shows as empty text.
	    return "";
	}
	return "" + param.get();
    }

    protected void updateParam() {
	String str = value.toString();
	// Writes to param only when the text differs, so unchanged text writes nothing back.
	if (!str.equals(getParamString())) {
	    param.set(str);
	}
    }

    protected boolean isValid(char c) {
	// At the cap a char is refused unless a selection exists for it to replace. For example, with
	// max 5, 5 chars and no selection, the result is false.
	if (!(maxLength == NO_LEN_LIMIT || value.getLength() < maxLength)) {
	    if (! (selStart==-1 || selStart==curPos)){
		return true; // the char replaces the selection
	    }	    
	    return false;
	}
	return true;
    }

    protected void putChar(char c) {
	value.insert(curPos, c);
	curNext();
    }

    protected void delChar() {
	if (curPos == value.getLength()) {
	    return;
	}
	value.delete(curPos, 1);
    }
}
