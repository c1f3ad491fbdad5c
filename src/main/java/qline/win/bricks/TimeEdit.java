/*
 * Implements a masked editor for a time value held in a Param as a long. The format (default
 * "hh:mm:ss") acts as a mask: positions holding h, m, s or i are digit slots, and other characters
 * are fixed separators. The edit buffer is the formatted time plus a trailing space, or a template
 * with '_' in each slot when the param is null. Typing accepts only digits in slots, and cursor
 * moves skip separators by checking the template. The param is written back only when key focus is
 * lost, by parsing the buffer with the format after guessIntention fills blanks.
 */
package qline.win.bricks;

import qline.basics.Param;
import qline.basics.StringUtil;
import qline.basics.Time;

public class TimeEdit extends ControlEdit {
	private String format;
	private String nullTime;
	private char emptyChar = '_';

	public TimeEdit() {
		this(new Param());
	}

	public TimeEdit(Param param) {
		this(param, "hh:mm:ss");
	}

	public TimeEdit(Param param, String format) {
		super(param);
		this.format = format;
		setMaxLength(format.length());
		setPrefWidth(format.length());
		prepareNullTime();

	}

	private void prepareNullTime() {
		StringUtil su = new StringUtil(format);
		for (int i = 0; i < su.getLength(); i++) {
			char c = su.getChar(i);
			if (c == 'h' || c == 'm' || c == 's' || c == 'i') {
				c = emptyChar;
			}
			su.setChar(i, c);
		}
		// The trailing space makes the buffer one longer than the format, giving the cursor a stop
		// after the last slot; "hh:mm:ss" yields "__:__:__ ".
		su.append(" ");
		nullTime = su.toString();
	}

	protected String getParamString() {
		if (getParam().get() == null) {
			return nullTime;
		}
		Time t = new Time(getParam().getLong());
		return t.toString(format) + " ";
	}

	/**
	 * Left empty because the param is written only when key focus is lost, in doKeyFocusChange.
	 */
	protected void updateParam() {
	}

	/**
	 * Deleting never shifts text: a slot under the cursor is reset to '_', and a separator is
	 * rewritten unchanged.
	 */
	protected void delChar() {
		if (curPos < format.length()) {
			char c = format.charAt(curPos);
			if (c == 'h' || c == 'm' || c == 's' || c == 'i') {
				c = emptyChar;
			}
			value.setChar(curPos, c);
		}
	}

	protected boolean isValid(char c) {
		// With a selection, its left end decides validity, so typing is allowed even when the
		// cursor sits on the trailing space.
		boolean isSelected = selStart != -1 && selStart != curPos;
		if (curPos >= format.length()) {
			if (!isSelected) {
				return false;
			}
		}
		if (!Character.isDigit(c))
			return false;
		int pos = isSelected ? Math.min(selStart, curPos) : curPos;
		char ch = format.charAt(pos);
		if (ch != 'h' && ch != 'm' && ch != 's' && ch != 'i') {
			return false;
		}
		return true;
	}

	protected void putChar(char c) {
		value.setChar(curPos, c);
		curNext();
	}

	protected void doKeyFocusChange() {
		super.doKeyFocusChange();
		if (hasKeyFocus()) {
			correctCursor();
			return;
		}
		try {
			// Drops the trailing space so the string lines up with the format.
			String timeStr = value.toString().substring(0,
					value.getLength() - 1);
			timeStr = guessIntention(timeStr);
			Time t = new Time(timeStr, format);
			param.set(t.toLong());
		} catch (Exception e) {
			if (param.get() == null) {
				param.set(null);
				param.runChangeProc();
			} else {
				param.set(null);
			}
		}
	}

	protected void curMove(int delta, boolean sel) {
		int len = value.getLength();
		int np = curPos;
		if (delta > 0) {
			for (int i = 0; i < delta; i++) {
				++np;
				// Skips separators by checking the template: with "hh:mm:ss" and the cursor at 1,
				// one step right lands on ':' at 2 and continues to 3; stopping at len - 1 lets
				// the cursor reach the trailing space.
				while (np < len - 1 && nullTime.charAt(np) != emptyChar) {
					np++;
				}
			}
		}
		else {
			for (int i = delta; i < 0; i++) {
				--np;
				// Moving left from 3 passes ':' at 2 and stops at 1; from 0 it runs to -1 and is
				// clamped back to 0 below.
				while (np >= 0 && nullTime.charAt(np) != emptyChar) {
					np--;
				}
			}			
		}
		if (np < 0) {
			np = 0;
		}
		if (np >= len) {
			np = len - 1;
		}
		setCurPos(np, sel);
	}

	protected void doMouseButtonChange() {
		super.doMouseButtonChange();
		correctCursor();
	}

	protected void doMouseDrag() {
		super.doMouseDrag();
		correctCursor();
	}

	protected void keyPress(int keyCode) {
		super.keyPress(keyCode);
		correctCursor();
	}

	public void keyType(char keyChar) {
		if (readOnly) {
			return;
		}
		if (keyChar < 0x20) {
			return;
		}
		// '?' fills in the current time; since it is not a digit, it is then dropped as input.
		if (keyChar == '?') {
			param.set(Time.getCurrentDST().toLong());
		}
		if (!Character.isDigit(keyChar))
			return;
		super.keyType(keyChar);
	}

	private void correctCursor() {
		int len = format.length();
		int np = curPos;
		if (np < 0) {
			np = 0;
		}
		// Clamps to 0..format.length(), the trailing-space position, keeping the selection when
		// one is active.
		if (np > len) {
			np = len;
		}
		if (np != curPos) {
			setCurPos(np, curPos != selStart && selStart != -1);
		}
	}

	// Empty positions are filled with zeros only if no digit follows an empty position
	private String guessIntention(String timeStr) {
		if (nullTime.startsWith(timeStr)) {
			return timeStr;
		}
		boolean isOk = true;
		boolean wereDigits = true;
		// With "hh:mm:ss", "12:3_:__" becomes "12:30:00", while "1_:30:00" has a digit after a
		// blank and is returned unchanged; a buffer matching the template is returned unchanged
		// earlier.
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == 'h' || c == 'm' || c == 's' || c == 'i') {
				if (timeStr.charAt(i) == emptyChar) {
					wereDigits = false;
				} else {
					if (!wereDigits) {
						isOk = false;
						break;
					}
				}
			}
		}
		if (!isOk) {
			return timeStr;
		}
		return timeStr.replace(emptyChar, '0');
	}

}
