/*
 * Completes the description as it is typed. After a printable char with the cursor at the text's
 * end, the Suffler's result replaces param and the selection start moves to its length.
 */
package qline.win.bricks;

import qline.basics.Param;

public class SuffleDescStringEdit extends DescStringEdit {

    private Suffler suffler;

    public SuffleDescStringEdit(Param param, String title, int maxStringLen, int prefWidth, int prefHeight, Suffler suffler) {
	super(param, title, maxStringLen, prefWidth, prefHeight);
	this.suffler = suffler;
    }

    public void keyType(char c) {
	super.keyType(c);
	// c >= 32 skips control chars such as backspace.
	if (c >= 32 && body.getCursorAbsPos() == param.getString().length()) {
	    String s = suffler.suffle(param.getString());
	    if (s != null) {
		body.setSelectionBeg(s.length());
		param.set(s);
	    }
	}
    }
}
