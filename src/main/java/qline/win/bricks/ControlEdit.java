/*
 * Base for a single-line text edit control that keeps a local character buffer in step with a
 * Param. Subclasses decide how the param string is read and written back, and how characters are
 * inserted, removed and accepted. Key, mouse and clipboard input change the buffer through those
 * hooks, then afterValueChange writes it back and recomputes the visible slice. While the control
 * has key focus, paint draws that slice, the selection highlight and a cursor made to blink by a
 * timer. doRootSet must run before the timer or param listener exist, and doRootRemove undoes
 * both.
 */
package qline.win.bricks;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.StringUtil;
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

/**
 * Subclasses supply the five abstract hooks; callers set curPos to the target index before each
 * delChar call.
 */
public abstract class ControlEdit extends Canvas implements FieldControl {

    /**
     * Invokes doParamChange by name; it is registered on the param only while the control has a
     * root.
     */
    private Runnable paramChangeProc = new MethodProc(this, "doParamChange");

    private static final int STATE_STILL = 0;
    private static final int STATE_SELECT = 1;
    private static final int STATE_COPY_TO_CLIPBOARD = 2;
    private static final int STATE_BUTTON1DRAG = 3;
    /**
     * Key presses act only in STATE_SELECT; STATE_BUTTON1DRAG makes mouse drags move the cursor.
     */
    protected int state;

    /**
     * isCapital uppercases each typed character; isFCapital reapplies toFirstCapital on every
     * value change.
     */
    private boolean isCapital = false;
    private boolean isFCapital = false;

    protected Param param;
    /**
     * Local copy of the text, reloaded from the param on root set and on each differing param
     * change.
     */
    protected StringUtil value;

    protected int maxLength;
    /**
     * Measured in font units; doCountPrefSize multiplies it by the font unit width.
     */
    protected int prefWidth;
    protected boolean readOnly;

    /**
     * Passed to the timer as both the first delay and the repeat period of the blink.
     */
    private static final long CURSOR_RATE = 500;
    private Timer cursorTimer;
    private Runnable cursorProc = new MethodProc(this, "doCursor");
    private boolean cursorVisible;

    /**
     * visFirst is the index of the first drawn character and visLength the number drawn; both are
     * set by countVis.
     */
    protected int visFirst;
    protected int curPos;
    /**
     * -1 means no selection; otherwise selStart is the anchor and curPos the moving end, in either
     * order.
     */
    protected int selStart = -1; // from selStart to curPos
    protected int visLength;
    protected Font font;
    protected FontMetrics fontMetrics;
    protected Dimension fontUnit;
    protected Color backgroundColor;
    protected Color textColor;

    /**
     * Before a root exists, setParam only stores the param; doRootSet registers the listener
     * later.
     */
    public ControlEdit(Param param) {
        visFirst = 0;
        curPos = 0;
        maxLength = 0X10000;
        value = new StringUtil();
        setFont(Win.DEFAULT_FONT);
        setBackgroundColor(Win.WINDOW_AREA_COLOR);
        setTextColor(Win.WINDOW_TEXT_COLOR);
        setParam(param);
        setReadOnly(false);
    }

    public ControlEdit() { this(new Param()); }

    public Param getParam() { return param; }

    /**
     * Listener changes happen only when rooted, so an unrooted control never holds a registration
     * to undo.
     */
    private void setParam(Param param) {
        if (hasRoot() && (this.param != null)) this.param.removeChangeProc(paramChangeProc);
        this.param = param;
        if (hasRoot()) this.param.addChangeProc(paramChangeProc);
    }

    /**
     * Cached metrics and unit feed every width calculation and the preferred size, so they must
     * change together.
     */
    public void setFont(Font font) {
        this.font = font;
        this.fontMetrics = Win.getScreenFontMetrics(font);
        this.fontUnit = Win.getScreenFontUnit(font);
        needPrefSize();
        needPaint();
    }

    public Font getFont() { return font; }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        needPaint();
    }

    public Color getBackgroundColor() { return backgroundColor; }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        needPaint();
    }

    public Color getTextColor() { return textColor; }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

    public void setPrefWidth(int prefWidth) {
        this.prefWidth = prefWidth;
        if (!hasRoot()) return;
        needPrefSize();
    }

    /**
     * Focus moves on before traversal is turned off, so a control made read-only does not keep key
     * focus.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (readOnly && hasKeyFocus()) traversFocusForward();
        setFocusTraversable(!readOnly);
        needPaint();
    }

    public boolean getReadOnly() { return readOnly; }

    protected abstract String getParamString();
    protected abstract void updateParam();
    protected abstract void putChar(char c);
    protected abstract void delChar();
    protected abstract boolean isValid(char c);

    /**
     * Entering drag places cursor and anchor at the character nearest the mouse; adding the width
     * of the scrolled-off prefix turns the mouse x into a whole-text offset.
     */
    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (state == STATE_BUTTON1DRAG) {
            curPos = getNearestIndex(getMousePoint().getX() + getCharsWidth(0, visFirst));
            selStart = curPos;
            needPaint();
        }
    }

    /**
     * cursorTimer stays null until here, which is why runCursor and stopCursor test it for null.
     */
    protected void doRootSet() {
        super.doRootSet();
        value.set(getParamString());
        param.addChangeProc(paramChangeProc);
        cursorTimer = new Timer(getRoot().getProcQueue(), cursorProc);
        needPrefSize();
    }

    protected void doRootRemove() {
        value.clear();
        cursorTimer.stop();
        cursorTimer = null;
        param.removeChangeProc(paramChangeProc);
        super.doRootRemove();
    }

    /**
     * An unchanged string returns early, leaving cursor and selection untouched. With focus,
     * curPos 0 and selStart at the length select the whole new text.
     */
    public void doParamChange() {
        String pv = getParamString();
        if (value.toString().equals(pv)) return;
        value.set(pv);
        curPos = 0;
        visFirst = 0;
        if (hasKeyFocus()) { curPos = 0; selStart = value.getLength(); }
        afterValueChange();
    }

    /**
     * First-capital runs before updateParam so the param receives the adjusted text; countVis runs
     * last to rescroll.
     */
    private void afterValueChange() {
        if (isFCapital) value.toFirstCapital();
        updateParam();
        countVis();
    }

    protected void doMouseDrag() {
        super.doMouseDrag();
        if (state == STATE_BUTTON1DRAG) {
            curPos = getNearestIndex(getMousePoint().getX() + getCharsWidth(0, visFirst));
            countVis();
        }
    }

    /**
     * Field initializers run before the constructor body, so this starts null; the focus-loss
     * branch falls back when it is still null.
     */
    private Color realColor = backgroundColor;
    /**
     * Gaining focus selects everything, with the cursor at the end, and tints the background;
     * losing focus clears the selection, stops the blink and restores the saved color.
     */
    protected void doKeyFocusChange() {
        super.doKeyFocusChange();
        if (readOnly) return;
        if (hasKeyFocus()) {
            curPos = value.getLength();
            selStart = 0;
            if (getMouseButton() == Input.MOUSE_LEFT) setState(STATE_BUTTON1DRAG);
            else setState(STATE_SELECT);
            runCursor();
            countVis();
            // remember the unfocused color before tinting
            realColor = backgroundColor;
            setBackgroundColor(backgroundColor.mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
        }
        else {
            setState(STATE_STILL);
            curPos = 0;
            selStart = -1;
            stopCursor();
            countVis();
            if (realColor == null) realColor = backgroundColor;
            setBackgroundColor(realColor);
        }
    }

    public void setPanelColor(Color c){
    }

    /**
     * Without focus, any button press on an editable control asks for focus, and the focus change
     * then sets the state.
     */
    protected void doMouseButtonChange() {
        if (hasKeyFocus()) {
            if (getMouseButton() == 0) setState(STATE_SELECT);
            else if (getMouseButton() == Input.MOUSE_LEFT) setState(STATE_BUTTON1DRAG);
            else setState(STATE_COPY_TO_CLIPBOARD);
        }
        else if ((getMouseButton() != 0) && !readOnly)  needKeyFocus();
    }

    /**
     * Pixel width of len characters starting at off; a zero length skips the metrics call.
     */
    private int getCharsWidth(int off, int len) {
        if (len == 0) return 0;
        return fontMetrics.getWidth(value.getChars(), off, len);
    }

    /**
     * Binary search for the largest c in 0..length-1 whose prefix width is at most pos; the
     * upward-rounded midpoint keeps l moving. With three 10px chars and pos 15, c=1 gives 10 so
     * l=1, c=2 gives 20 so r=1, result 1. An empty value returns 0.
     */
    private int getGreatestIndex(int pos) {
        int l = 0, r = value.getLength() - 1;
        while (l < r) {
            int c = (l + r + 1) / 2;
            if (getCharsWidth(0, c) <= pos) l = c;
            else r = c - 1;
        }
        return l;
    }

    /**
     * Rounds to the closer boundary: with 10px chars and pos 16, l=1, and 16-10=6 exceeds 20-16=4,
     * so the result is 2.
     */
    private int getNearestIndex(int pos) {
        if (value.getLength() == 0) return 0;
        int l = getGreatestIndex(pos);
        if (pos - getCharsWidth(0, l) > getCharsWidth(0, l + 1) - pos) l++;
        return l;
    }

    /**
     * Rescrolls when the cursor is at or left of visFirst, or its offset from visFirst nearly
     * fills the width, placing it a quarter of the width from the left or three quarters. Width
     * 100, 10px chars, 30 chars, curPos 20, visFirst 5: 150 >= 99, nx=200-75=125, visFirst=12,
     * then the greatest index for 120+99 is 21, so visLength=21+1-12=10.
     */
    private void countVis() {
        int width = getSize().getW();
        if ((curPos <= visFirst) || (getCharsWidth(visFirst, curPos - visFirst) >= width - 1)) {
            int ox = getCharsWidth(0, curPos);
            int nx;
            if (curPos <= visFirst) { nx = ox - width / 4; }
            else { nx = ox - width * 3 / 4; }
            visFirst = getNearestIndex(nx);
        }
        visLength = getGreatestIndex(getCharsWidth(0, visFirst) + width - 1);
        visLength += 1 - visFirst;
        if (visFirst + visLength > value.getLength()) visLength = value.getLength() - visFirst;
        needPaint();
    }

    /**
     * Repaints only when visibility actually changes.
     */
    private void setCursorVisible(boolean v) {
        if (cursorVisible == v) return;
        cursorVisible = v;
        needPaint();
    }

    /**
     * Timer callback; each tick flips the cursor.
     */
    public void doCursor() { setCursorVisible(!cursorVisible); }

    private void showCursor() { runCursor(); }

    /**
     * Shows the cursor at once and restarts the period, so the blink restarts after every key.
     */
    private void runCursor() {
        setCursorVisible(true);
        if (cursorTimer != null) cursorTimer.execute(CURSOR_RATE, CURSOR_RATE);
    }

    private void stopCursor() {
        if (cursorTimer != null) cursorTimer.stop();
        setCursorVisible(false);
    }

    protected void setCurPos(int pos) { setCurPos(pos, false); }

    /**
     * Clamps to 0..length. A move without sel drops the selection even when the position is
     * unchanged; a first move with sel anchors at the old curPos.
     */
    protected void setCurPos(int newPos, boolean sel) {
        newPos = Math.max(newPos, 0);
        newPos = Math.min(newPos, value.getLength());
        if (!sel && (selStart != -1)) {
            selStart = -1;
            needPaint();
        }
        if (newPos == curPos) return;
        if (sel && (selStart == -1)) selStart = curPos;
        curPos = newPos;
        countVis();
    }

    protected void curNext() { curMove(1, false); }

    protected void curPrev() { curMove(-1, false); }

    /**
     * Home and End pass plus or minus the length, which the clamp turns into the two ends.
     */
    protected void curMove(int delta, boolean sel) {
        int len = value.getLength();
        int np =  curPos + delta;
        if (np > len) np = len;
        if (np < 0) np = 0;
        setCurPos(np, sel);
    }

    /**
     * An empty selection collapses to -1 so later checks see no selection.
     */
    private void packSel() { if (selStart == curPos) selStart = -1; }

    /**
     * Length is the distance between the ends: selStart 7, curPos 3 gives index 3 and len 4.
     * Deleting from the last index down (6, 5, 4, 3) keeps lower indices valid as characters
     * shift.
     */
    private void deleteSelection() {
        packSel();
        if (selStart == -1) return;
        if (selStart == curPos) { selStart = -1; return; }
        int index = Math.min(selStart, curPos);
        int len = selStart + curPos - 2 * index;
        for (int i = index + len - 1; i >= index; i--) {
            curPos = i;
            delChar();
        }
        selStart = -1;
        setCurPos(index);
        afterValueChange();
    }

    /**
     * Characters below space and DEL are dropped; an accepted character replaces any selection
     * first.
     */
    protected void keyType(char c) {
        if  (c < 0X0020) return;
        if (c == 0X007F) return;
        showCursor();
        if (isValid(c)) {
            deleteSelection();
            if (isCapital) c = Character.toUpperCase(c);
            putChar(c);
            afterValueChange();
        }
    }

    private void keyDelete() {
        packSel();
        if (selStart != -1) deleteSelection();
        else delChar();
        afterValueChange();
    }

    /**
     * At position 0 curPrev does not move, so nothing is deleted.
     */
    private void keyBackSpace() {
        packSel();
        if (selStart != -1) deleteSelection();
        else {
            int cp = curPos;
            curPrev();
            if (curPos != cp) delChar();
        }
        afterValueChange();
    }

    protected void keyPress(int keyCode) {
        super.keyPress(keyCode);
        // Keys are handled only in STATE_SELECT, so presses while a mouse button is held are
        // ignored. Tests on m need no modifiers at all; tests on ms allow bit Input.SHIFT_MASK so the move also
        // extends the selection.
        if (state != STATE_SELECT) return;
        showCursor();
        int m = getKeyModifiers();
        // modifier bit Input.SHIFT_MASK extends the selection; ms is the rest of the modifiers
        int ms = m & ~Input.SHIFT_MASK;
        boolean sel = (m & Input.SHIFT_MASK) != 0;
        // Backspace, Delete and Enter require no modifiers, so Shift+Delete reaches the cut branch
        // below.
        if ((keyCode == Input.VK_BACK_SPACE) && (m == 0)) keyBackSpace();
        else if ((keyCode == Input.VK_DELETE) && (m == 0)) keyDelete();
        else if ((keyCode == Input.VK_HOME) && (ms == 0)) curMove(-value.getLength(), sel);
        else if ((keyCode == Input.VK_END) && (ms == 0)) curMove(value.getLength(), sel);
        else if ((keyCode == Input.VK_LEFT) && (ms == 0)) curMove(-1, sel);
        else if ((keyCode == Input.VK_RIGHT) && (ms == 0)) curMove(1, sel);
        else if ((keyCode == Input.VK_LEFT) && (ms == Input.CTRL_MASK)) setCurPos(getPrevWordIndex(curPos), sel);
        else if ((keyCode == Input.VK_RIGHT) && (ms == Input.CTRL_MASK)) setCurPos(getNextWordIndex(curPos), sel);
        else if ((keyCode == Input.VK_ENTER) && (m == 0)) traversFocusForward();
        else if (((keyCode == Input.VK_C) || (keyCode == Input.VK_INSERT)) && (m == Input.CTRL_MASK)) copyToClipboard();
        else if (((keyCode == Input.VK_X) && (ms == Input.CTRL_MASK))
        || ((keyCode == Input.VK_DELETE) && (m == Input.SHIFT_MASK))) {
            // Cutting copies even on a read-only control but deletes only when editable.
            copyToClipboard();
            if (!readOnly) deleteSelection();
        }
        else if (((keyCode == Input.VK_V) && (ms == Input.CTRL_MASK))
        || ((keyCode == Input.VK_INSERT) && (m == Input.SHIFT_MASK))) {
            // Pasting goes through keyType per character, so selection replacement and
            // capitalization apply.
            if (!readOnly) copyFromClipboard();
        }
    }

    /**
     * Skips non-word characters leftward, then the word itself: in "ab cd" from 3 it passes the
     * space to 2, then "ab" to 0.
     */
    private int getPrevWordIndex(int index) {
        while ((index > 0) && !Character.isLetterOrDigit(value.getChar(index - 1))) index--;
        while ((index > 0) && Character.isLetterOrDigit(value.getChar(index - 1))) index--;
        return index;
    }

    /**
     * Skips the rest of the current word, then the gap: in "ab cd" from 0 it stops at 3.
     */
    private int getNextWordIndex(int index) {
        while ((index < value.getLength()) && Character.isLetterOrDigit(value.getChar(index))) index++;
        while ((index < value.getLength()) && !Character.isLetterOrDigit(value.getChar(index))) index++;
        return index;
    }

    /**
     * Places the selected substring on the system clipboard with no owner; an empty selection
     * copies nothing.
     */
    private void copyToClipboard() {
        packSel();
        if (selStart == -1) return;
        if (selStart == curPos) { selStart = -1; return; }
        int index = Math.min(selStart, curPos);
        int len = selStart + curPos - 2 * index;
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection trans = new StringSelection(new String(value.getChars(index, len)));
        clip.setContents(trans, null);
    }

    /**
     * Content without a string flavor leaves txt empty and inserts nothing; newlines and other
     * control characters are dropped by keyType.
     */
    private void copyFromClipboard() {
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable trans = clip.getContents(null);
        if (trans != null) {
            String txt = "";
            try { txt = (String)trans.getTransferData(DataFlavor.stringFlavor); }
            catch (UnsupportedFlavorException | IOException e) { ; }
            for (int i = 0; i < txt.length(); i++) {
                if (isValid(txt.charAt(i))) keyType(txt.charAt(i));
            }
        }
    }

    /**
     * Width is prefWidth font units plus 2 pixels; height is one font unit.
     */
    protected void doCountPrefSize() {
        super.doCountPrefSize();
        setPrefSize(new Dimension(fontUnit.getW() * prefWidth + 2, fontUnit.getH()));
    }

    /**
     * A new width changes how many characters fit, so the visible slice is recomputed.
     */
    protected void doResize() {
        super.doResize();
        countVis();
    }

    /**
     * Only the focused control shows the selection and cursor.
     */
    protected void paint(Graphics g) {
        super.paint(g);
        if (hasKeyFocus()) editPaint(g); else viewPaint(g);
    }

    protected void editPaint(Graphics g) {
        g.setFont(getFont());
        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, getSize().getW(), getSize().getH());
        if (visLength != 0) {
            g.setColor(getTextColor());
            // Max ascent plus half the spare height centers the text line vertically.
            g.drawChars(value.getChars(), visFirst, visLength, 0,
                fontMetrics.getMaxAscent() + (getSize().getH() - fontMetrics.getHeight()) / 2);
        }
        paintSelection(g);
        paintCursor(g);
    }

    protected void viewPaint(Graphics g) {
        g.setFont(getFont());
        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, getSize().getW(), getSize().getH());
        if (visLength != 0) {
            g.setColor(getTextColor());
            g.drawChars(value.getChars(), visFirst, visLength, 0,
                fontMetrics.getMaxAscent() + (getSize().getH() - fontMetrics.getHeight()) / 2);
        }
    }

    /**
     * The selection is clipped to the visible slice, measured from visFirst, and its characters
     * are redrawn in mark colors over the highlight.
     */
    private void paintSelection(Graphics g) {
        if (selStart == -1) return;
        int first = Math.min(selStart, curPos);
        int last = Math.max(selStart, curPos);
        first = Math.max(first, visFirst);
        last = Math.min(last, visFirst + visLength);
        int len = last - first;
        if (len == 0) return;
        int selX = getCharsWidth(visFirst, first - visFirst);
        int selY = fontMetrics.getMaxAscent();
        int selW = getCharsWidth(first, len);
        int selH = getSize().getH();
        g.setColor(Win.MARK_AREA_COLOR);
        g.fillRect(selX, 0, selW, selH);
        g.setColor(Win.MARK_TEXT_COLOR);
        g.drawChars(value.getChars(), first, len, selX,
            selY + (getSize().getH() - fontMetrics.getHeight()) / 2);
    }

    /**
     * A 1-pixel bar inset one pixel top and bottom; nothing is drawn while curPos is left of the
     * slice.
     */
    private void paintCursor(Graphics g) {
        if (!cursorVisible) return;
        g.setColor(Win.WINDOW_TEXT_COLOR);
        if (curPos < visFirst) return;
        int cursorX = getCharsWidth(visFirst, curPos - visFirst);
        g.fillRect(cursorX, 1, 1, getSize().getH() - 2);
    }

    /**
     * Enabling uppercases the existing text and writes it back; disabling leaves the text as it
     * is.
     */
    public void setCapital(boolean state){
        if (isCapital == state) return;
        isCapital = state;
        if (isCapital) {
            value.toUpperCase();
            afterValueChange();
        }
    }

    /**
     * Enabling applies first-capital to the current text at once; afterValueChange repeats it on
     * later edits.
     */
    public void setFCapital(boolean state){
        if (isFCapital == state) return;
        isFCapital = state;
        if (isFCapital) {
            value.toFirstCapital();
            afterValueChange();
        }
    }

    public Rectangle getAbsoluteRectangle() {
        return super.getAbsoluteRectangle();
    }
}
