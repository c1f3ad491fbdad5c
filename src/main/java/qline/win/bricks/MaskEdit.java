/*
 * Text box whose input is constrained per position by a mask string, which is compiled into one
 * type code per character plus a placeholder text. Editing overwrites characters in that
 * fixed-length text instead of inserting. Cursor placement, mouse clicks and focus changes all
 * pass through correctCur, so the caret rests only on editable positions or just after the last
 * one. The parameter receives the full text with literals and placeholders, and incoming parameter
 * text is filtered position by position against the mask.
 */
package qline.win.bricks;

import qline.basics.Param;
import qline.basics.StringUtil;
import qline.scm.Input;

public class MaskEdit extends ControlEdit {

	/**
	 * Mask syntax: any character not listed here becomes a fixed literal, and the special
	 * character makes the next one literal.
	 */
	public static final char M_DIGIT				= '0';
	public static final char M_DIGIT_OR_SPACE		= '9';
	public static final char M_DIGIT_OR_SPACE_OR_SIGN	=	'#';
	public static final char M_LETTER				= '?';
	public static final char M_LETTER_OR_DIGIT		= 'a';
	public static final char M_ANY					= '&';
	public static final char M_SMALL_LETTERS		= '<';
	public static final char M_BIG_LETTERS			= '>';
	public static final char M_SPECIAL				= '\\';
	
	/**
	 * The small and big variants must stay at +1 and +2 from P_LETTER and P_LETTER_OR_DIGIT,
	 * because convertMask adds a case offset to those two base codes.
	 */
	private static final byte P_FIXED				= 0;
	private static final byte P_DIGIT				= 1;
	private static final byte P_DIGIT_OR_SPACE		= 2;
	private static final byte P_DIGIT_OR_SPACE_OR_SIGN	=	3;
	private static final byte P_LETTER				= 4;
	private static final byte P_LETTER_SMALL		= 5;
	private static final byte P_LETTER_BIG			= 6;
	private static final byte P_LETTER_OR_DIGIT		= 7;
	private static final byte P_LETTER_OR_DIGIT_SMALL	= 8;
	private static final byte P_LETTER_OR_DIGIT_BIG	= 9;
	private static final byte P_ANY					= 10;

	/**
	 * Holds one code per position plus a trailing copy of the last code; firstPos and lastPos are
	 * the outermost non-fixed positions.
	 */
	private byte[] mask;
	private char defChar;	
	private int firstPos;
	private int lastPos;
	private String emptyValue;
	
	/** Tworzy boks.
	 * @param param parametr
	 * @param mask maska
	 * @param defChar znak pustej pozycji (domyślnie '_')
	 */
	public MaskEdit(Param param, String mask, char defChar) {
		super(param);
		this.defChar = defChar;
		// convertMask must run first, since it creates value, which the lastPos search reads.
		convertMask(mask);
		firstPos = 0;		
		while (this.mask[firstPos] == 0) firstPos++;
		lastPos = value.getLength() - 1;
		while (this.mask[lastPos] == 0) lastPos--;
		setCurPos(firstPos);
		setPrefWidth(value.getLength());
	}

	/** Tworzy boks.
	 * @param param parametr
	 * @param mask maska
	 */
	public MaskEdit(Param param, String mask) {
		this(param, mask, '_');
	}

	/** Tworzy boks.
	 * Prywatny parametr.
	 * @param mask maska
	 */
	public MaskEdit(String mask) {
		this(new Param(), mask);
	}

	/** Zmienia wejściową maskę na tablicę typów pozycji i pustą wartość.
	 */
	private void convertMask(String src) {
		byte[] m = new byte[200];
		char[] v = new char[200];
		int mLen = src.length();
		int i = 0, j = 0;
		int letterCase = 0;
		char c;
		
		// Example: ">??-00" with '_' gives codes 6,6,0,1,1 and the empty text "__-__". '>' and '<'
		// take no position, and their case lasts until a fixed space.
		while (i < mLen) {
			v[j] = defChar;
			c = src.charAt(i++);
			if (c == M_ANY) m[j++] = P_ANY;
			else if (c == M_DIGIT) m[j++] = P_DIGIT;
			else if (c == M_DIGIT_OR_SPACE) m[j++] = P_DIGIT_OR_SPACE;
			else if (c == M_DIGIT_OR_SPACE_OR_SIGN) m[j++] = P_DIGIT_OR_SPACE_OR_SIGN;
			else if (c == M_LETTER) m[j++] = (byte)(P_LETTER + letterCase);
			else if (c == M_LETTER_OR_DIGIT) m[j++] = (byte)(P_LETTER_OR_DIGIT + letterCase);
			else if (c == M_BIG_LETTERS) letterCase = P_LETTER_BIG - P_LETTER;
			else if (c == M_SMALL_LETTERS) letterCase = P_LETTER_SMALL - P_LETTER;
			else {
				if (c == M_SPECIAL) c = src.charAt(i++);
				v[j] = c;
				m[j++] = P_FIXED;
				if (c == ' ') letterCase = 0; // zakres dla liter kończy się wraz z ' '
			}
		}
		int len = j;
		
		mask = new byte[len + 1];
		emptyValue = new String(v, 0, len);
		value = new StringUtil(emptyValue);
		// dodatkowy bajt, równy ostatniemu, pozwala obsłużyć kursor
		// ustawiony za ostatnią pozycją
		System.arraycopy(m, 0, mask, 0, len);
		mask[len] = mask[len - 1]; // wystarczy kopiować, bo i tak można tam tylko przejść
	}

	@Override
	protected void updateParam() {
		param.set(value.toString());
	}
	
	@Override
	protected void setCurPos(int pos, boolean sel){
		super.setCurPos(pos, sel);
		correctCur();
	}

	@Override
	protected void curMove(int delta, boolean sel) {
		int dir = delta < 0 ? -1 : 1;
		int p = curPos;
		int np = p;
		int len = value.getLength();
		
		// Each unit of delta skips a run of fixed positions. Leaving the editable range clamps to
		// firstPos or lastPos+1 and stops the loop. For "__-__", moving right from 1 lands on 3.
		for (; delta != 0; delta -= dir) {
			do
				p += dir;
			while (p > -1 && p < len && mask[p] == P_FIXED);
			if (p < firstPos) {
				np = firstPos;
				break;
			} else if (p > lastPos) {
				np = lastPos + 1;
				break;
			}
			np = p;
		}
		setCurPos(np, sel);
	}
	
	@Override
	protected boolean isValid(char c) {
		return isValid(c, mask[curPos]);
	}
	
	/**
	 * No case matches a fixed position, so it is rejected. The case-restricted letter types accept
	 * any letter; getTypedChar applies the case when putChar stores it.
	 */
	private boolean isValid(char c, byte type) {
		switch (type) {
		case P_ANY:
			return true;
		case P_DIGIT:
			if (Character.isDigit(c)) return true;
			break;
		case P_DIGIT_OR_SPACE: 
			if (Character.isDigit(c) || c == ' ') return true;
			break;
		case P_DIGIT_OR_SPACE_OR_SIGN: 
			if (Character.isDigit(c) || c == ' ' || c == '+' || c == '-') return true;
			break;
		case P_LETTER: 
			if (Character.isLetter(c)) return true;
			break;
		case P_LETTER_SMALL: 
			if (Character.isLetter(c)) return true;
			break;
		case P_LETTER_BIG: 
			if (Character.isLetter(c)) return true;
			break;
		case P_LETTER_OR_DIGIT: 
			if (Character.isLetterOrDigit(c)) return true;
			break;
		case P_LETTER_OR_DIGIT_SMALL: 
			if (Character.isLetterOrDigit(c)) return true;
			break;
		case P_LETTER_OR_DIGIT_BIG: 
			if (Character.isLetterOrDigit(c)) return true;
			break;
		}
		return false;
	}

	@Override
	protected void delChar(){
		if (curPos >= value.getLength()) return;		
		// Writes the placeholder instead of deleting, so the text length and literal positions
		// never change.
		if (mask[curPos] != P_FIXED) value.setChar(curPos, defChar);	
	}
	
	@Override
	protected void putChar(char c){
		if (curPos >= value.getLength()) return;
		value.setChar(curPos, getTypedChar(c, mask[curPos]));
		curNext();
	}

	private char getTypedChar(char c, byte type) {
		if (type == P_LETTER_BIG || type == P_LETTER_OR_DIGIT_BIG) return Character.toUpperCase(c);
		if (type == P_LETTER_SMALL || type == P_LETTER_OR_DIGIT_SMALL) return Character.toLowerCase(c);
		return c;
	}
	
	protected String getParamString(){
		String paramStr = param.getString();
		
		if (paramStr == null) return emptyValue;
		// Example for ">??-00": the param "A1-x2" gives "A_-_2". Each rejected character keeps its
		// placeholder, and fixed positions keep their literal.
		StringUtil newValue = new StringUtil(emptyValue);
		int len = paramStr.length();
		for (int i = firstPos; i <= lastPos; i++) {
			if (i < len) {
				char c = paramStr.charAt(i);
				if (isValid(c, mask[i])) {
					newValue.setChar(i, c);
				}
			}
		}
		return newValue.toString();
	}

	@Override
	protected void doMouseButtonChange() {
		super.doMouseButtonChange();
		if (getMouseButton() == Input.MOUSE_LEFT) {
			correctCur();
			// Moves the selection anchor to the corrected cursor.
			selStart = curPos;
		}
	}
	
	@Override
	protected void doMouseDrag() {
		super.doMouseDrag();
		correctCur();
	}

	@Override
	protected void doKeyFocusChange() {
		super.doKeyFocusChange();
		if (hasKeyFocus()) {
			if (state == 1) {
				setCurPos(firstPos);
			}
			correctCur();
			if (selStart != -1) {
				selStart = curPos;
			}
		}
	}

	/**  Przemieszcza kursor na biały obszar.
	 */
	private void correctCur() {
		int len = value.getLength();
		if (curPos > lastPos) {
			curPos = lastPos + 1;
		}
		if (curPos < firstPos) {
			curPos = firstPos;
		}
		if (mask[curPos] != P_FIXED) return;
		int pl, pr;
		// The left scan stops at lastPos and then steps one past it, so a caret among trailing
		// literals goes just after the last editable character. Otherwise the nearer side wins and
		// a tie goes left; for example, a caret on the '-' of "__-__" moves to 1.
		for (pl = curPos; pl >= 0 && mask[pl] == P_FIXED && pl != lastPos; pl--);
		if (pl == lastPos) pl++;
		for (pr = curPos; pr < len && mask[pr] == P_FIXED; pr++);
		if (pl == -1) curPos = pr;
		else if (pr == len) curPos = pl;
		else if (curPos - pl > pr - curPos) curPos = pr;
		else curPos = pl;
	}
	
}
