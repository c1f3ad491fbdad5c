/*
 * A text entry that draws one star per character, keeps the typed text in value and writes each
 * edit to a Param, either as plain text or, when encrypt is set, as the number from Password. A
 * null value means no text is known: in encrypt mode it is reset on focus loss and on outside
 * changes to the param, and the GWIAZDKI placeholder is drawn instead. The changing flag keeps the
 * field's own writes from echoing back through doChange. The cursor blinks by a Timer that exists
 * only while a root is set.
 */
package qline.win.bricks;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.scm.Timer;
import qline.win.FieldControl;
import qline.win.Win;
import qline.scm.Input;

public class PasswordField extends Canvas implements FieldControl {


	/**
	 * The placeholder holds 16 stars, the same as Password.DEF_SIZE.
	 */
	public static final String GWIAZDKI = "****************";


	private String value;
	private boolean selected;

	private Font font = Win.DEFAULT_FONT;
	private FontMetrics fontMetrics = Win.DEFAULT_FONT_METRICS;
	private Dimension fontUnit = Win.DEFAULT_UNIT;

	private int prefWidth;
	private int maxLength;

	private static final int CURSOR_RATE = 500;

	private Timer cursorTimer;
	private Runnable cursorProc = new MethodProc(this, "doCursor");

	private boolean cursorVisible;

	private Runnable changeProc = new MethodProc(this, "doChange");
	private boolean changing;

	/**
	 * Both the preferred width in font units and the longest text allowed are Password.DEF_SIZE
	 * characters.
	 */
	public PasswordField(Param param, boolean encrypt) {
		this.param = param;
		this.prefWidth = Password.DEF_SIZE;
		maxLength = Password.DEF_SIZE;
		this.encrypt = encrypt;
		setFocusTraversable(true);
	}

	private Param param;

	public Param getParam() {return param;}

	boolean encrypt;

	public void setFont(Font font) {
		this.font = font;
		fontMetrics = Win.getScreenFontMetrics(font);
		fontUnit = Win.getScreenFontUnit(font);
		needPrefSize();
		needPaint();
	}

	public void doRootSet() {
		super.doRootSet();
		cursorTimer = new Timer(getRoot().getProcQueue(), cursorProc);
		// In encrypt mode value stays null, since the param holds an encoded number and not text.
		if(!encrypt) value = param.getString();
		param.addChangeProc(changeProc);
		needPrefSize();
	}

	public void doRootRemove() {
		param.removeChangeProc(changeProc);
		value = null;
		cursorTimer.stop();
		cursorTimer = null;
		super.doRootRemove();
	}

	public void doChange() {
		// Set by valueChange, so the field's own param.set does not reset value or selection here.
		if(changing) return;
		if(encrypt) {
			value = null;
		}
		else {
			value = param.getString();
			// With selected set, the next edit replaces the whole text (see clearSelection).
			selected = true;
		}
		needPaint();
	}

	private void valueChange() {
		needPaint();
		changing = true;
		if(encrypt) {
			// Each edit draws a new random salt, so the same text can store a different number
			// each time.
			Password p = new Password(value);
			param.set(p.getBigInteger());
		}
		else {
			param.set(value);
		}
		changing = false;
		needPaint();
	}

	public void doKeyFocusChange() {
		super.doKeyFocusChange();
		// Gaining focus selects everything, so typing replaces the old text.
		if(hasKeyFocus()) {
			runCursor();
			selected = true;
		}
		else {
			// In encrypt mode the typed text is dropped on focus loss; otherwise only the
			// selection is cleared.
			if(encrypt) {
				value = null;
			}
			else {
				selected = false;
			}
			stopCursor();
			needPaint();
		}
	}

	public void doMouseButtonChange() {
		if(hasKeyFocus() == false && getMouseButton() != 0) {
			needKeyFocus();
		}
	}

	/**
	 * Turns a null value into "" and writes it first, so an edit after a reset starts from an
	 * empty param value.
	 */
	private void ensureValue() {
		if(value != null) return;
		value = "";
		valueChange();
	}

	/**
	 * When everything is selected, the text is cleared and written before the edit: with "abc"
	 * selected, typing 'x' writes "" and then "x".
	 */
	private void clearSelection() {
		if(!selected) return;
		selected = false;
		value = "";
		valueChange();
	}

	private void addChar(char ch) {
		ensureValue();
		clearSelection();
		// Characters beyond maxLength are ignored.
		if(this.value.length() == maxLength) return;
		String value = this.value;
		this.value = new StringBuilder().append(value).append(ch).toString();
		valueChange();
	}

	private boolean state;

	public void keyType(char ch) {
		// state is the read-only flag from setReadOnly; in read-only mode even super.keyType is
		// skipped. Control characters below 32 and DEL (127) are not added.
		if(state) return;
		super.keyType(ch);
		showCursor();
		if(ch < 32) return;
		if(ch == 127) return;
		addChar(ch);
	}

	private void keyBackSpace() {
		ensureValue();
		clearSelection();
		if(value.length() == 0) return;
		value = value.substring(0, value.length() - 1);
		valueChange();
	}

	private void keyDelete() {
		ensureValue();
		clearSelection();
		// Delete empties the whole text, not one character.
		value = "";
		valueChange();
	}

	public void keyPress(int keyCode) {
		super.keyPress(keyCode);
		showCursor();
		int m = getKeyModifiers();
		if(keyCode == Input.VK_BACK_SPACE && m == 0) {
			if(!state) keyBackSpace();
		}
		else if(keyCode == Input.VK_DELETE && m == 0) {
			if(!state) keyDelete();
		}
		else if(keyCode == Input.VK_ENTER && m == 0) {
			// Enter still moves focus in read-only mode; only Backspace and Delete check state.
			traversFocusForward();
		}
	}

	private void setCursorVisible(boolean cursorVisible) {
		if(this.cursorVisible == cursorVisible) return;
		this.cursorVisible = cursorVisible;
		needPaint();
	}

	public void doCursor() {
		setCursorVisible(!cursorVisible);
	}

	private void showCursor() {
		runCursor();
	}

	/**
	 * Each key press or typed character makes the cursor visible again and calls the blink timer
	 * with CURSOR_RATE, 500.
	 */
	private void runCursor() {
		setCursorVisible(true);
		if(cursorTimer != null) cursorTimer.execute(CURSOR_RATE, CURSOR_RATE);
	}

	private void stopCursor() {
		if(cursorTimer != null) cursorTimer.stop();
		setCursorVisible(false);
	}

	protected void doCountPrefSize() {
		super.doCountPrefSize();
		setPrefSize(new Dimension(fontUnit.getW() * prefWidth,
		    fontUnit.getH()));
	}

	public void doResize() {
		super.doResize();
		needPaint();
	}

	public void paintCursor(Graphics g) {
		if(!cursorVisible) return;
		g.setColor(textColor);
		int cursorX = 0;
		if(value != null) {
			// All drawn characters are '*', so the cursor's x position is the width of one star
			// times the text length.
			cursorX = fontMetrics.getWidth('*') * value.length();
		}
		g.fillRect(cursorX, 1,
		    1, getSize().getH() - 2);
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(font);
		g.setColor(backgroundColor);
		if(hasKeyFocus()) {
			g.setColor(backgroundColor.mixWith(
			    Win.CONTROL_FOCUSED_AREA_COLOR(),
			    Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
		}
		g.fillRect(0, 0, getSize().getW(), getSize().getH());
		String s;
		boolean showSel;
		if(value != null) {
			StringBuffer b = new StringBuffer();
			for(int i=0; i<value.length(); i++) {
				b.append('*');
			}
			s = b.toString();
			// The highlight covers only the stars' width; with a null value the placeholder is
			// highlighted whenever the field has focus.
			showSel = hasKeyFocus() && selected;
		}
		else {
			s = GWIAZDKI;
			showSel = hasKeyFocus();
		}
		if(showSel) {
			g.setColor(Win.MARK_AREA_COLOR);
			g.fillRect(0, 0, fontMetrics.getWidth(s), getSize().getH());
			g.setColor(Win.MARK_TEXT_COLOR);
		}
		else {
			g.setColor(textColor);
		}
		g.drawString(s, 0, fontMetrics.getMaxAscent());
		paintCursor(g);
	}

	public void setReadOnly(boolean on) {
		state = on;
	}

	private Color backgroundColor = Win.WINDOW_AREA_COLOR;
	private Color textColor = Win.WINDOW_TEXT_COLOR;

	/**
	 * These colour setters do not request a repaint; the colour shows on the next paint.
	 */
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}

	public void setTextColor(Color c) {
		textColor = c;
	}

	/**
	 * These FieldControl setters have no effect in this field.
	 */
	public void setCapital(boolean on) {}

	public void setFCapital(boolean on) {}

	public void setPanelColor(Color color) {}

	public Rectangle getAbsoluteRectangle() {return super.getAbsoluteRectangle();}

}
