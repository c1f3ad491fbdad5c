/*
 * StringEdit that asks a Suffler to complete the text after each char put at its end, and passes
 * the text to the Suffler for checking when focus leaves.
 */
package qline.win.bricks;

import qline.basics.Param;

public class SuffleStringEdit extends StringEdit {

    private Suffler suffler;

    public SuffleStringEdit(Param param, int maxLength, int prefWidth, Suffler suffler) {
	super(param, maxLength, prefWidth);
	this.suffler = suffler;
    }

    protected void putChar(char c) {
	super.putChar(c);
	if (curPos == value.getLength()) {
	    String s = suffler.suffle(value.toString());
	    if (s != null) {
		// The cursor stays after the typed char while selStart goes to the end, so the added part
		// is selected. For example, typing "ab" completed to "abcd" gives curPos 2 and selStart 4.
		selStart = s.length();
		value.set(s);
	    }
	}
    }

    protected void doKeyFocusChange() {
	super.doKeyFocusChange();

	if (!hasKeyFocus()) {
	    suffler.validateOnFieldOut(value.toString());
	}
    }
}
