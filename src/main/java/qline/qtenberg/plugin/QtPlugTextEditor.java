package qline.qtenberg.plugin;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.StringUtil;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugKeyClient;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugSetupClient;
import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Timer;
import qline.scm.Input;

/**
Text edit plugin
*/
public class QtPlugTextEditor extends QtPlugTextPainter implements QtPlugSetupClient, QtPlugKeyClient, QtPlugOverpaintClient, QtPlugHelloClient {
    
    /** text cursor blinking rate, ms */
    public static int CURSOR_RATE=300;
    
    /** length of down-arrows if no text */
    public static int ARROW_LEN=6;
    /** down-arrows ends width */
    public static int ARROW_ARM_LEN=3;
    /** spreading between down-arrows */
    public static int ARROWS_SPREADING=10;
	
    /**
     * One timer is shared by every element this plugin edits; it is created in helloInCache and
     * flips cursorVisible on each tick through doCursor.
     */
    protected Timer cursorTimer;
    
    protected boolean cursorVisible=false;
	
	protected String value;
	
    /**
    Position of the text cursor inside value
    */
	protected int curPos;
	
    /**
    If text is selected, this is the selection staring point.
    Otherwise this is -1
    */
	protected int selStart;
	
	/**
	 * Runs doCursor by name on the cursor timer, so renaming doCursor breaks the blinking.
	 */
	private Runnable cursorProc = new MethodProc(this, "doCursor");
    
    /**
     * The element whose cursor is drawn; null while nothing has focus, and overpaint draws only
     * for this element.
     */
    protected QtElement cursored=null;
	
    /**
    If true, user is currently pressing cursor up or down keys.
    Otherwise the user pressed cursor to the left or right, or jumps to the beginning or end of lines
    */
	protected boolean goingUpDown=false;
    
    /**
    Last "want to press up/down to the x" during lasy up/down moves
    */
	protected double curxUpDown;

	public boolean isFocusTraversable(QtElement e) {
		return true;
	}

	/**
	 * The timer is created only once, on the first element entering the cache, and later elements
	 * reuse it.
	 */
	public void helloInCache(QtElement e) {
		if (cursorTimer==null) {
			cursorTimer = new Timer(Application.app.getProcQueue(), cursorProc);
		}
	}

	public void byebyeFromCache(QtElement e) {
		// The shared timer is stopped only when the element leaving is the one being edited.
		if (e==current) {
			cursorTimer.stop();
		}
	}

	public boolean activate(QtElement e) {
		keyS.needFocus(e, this);
		return true;
	}	

	public void deactivate(QtElement e) {
	}
	
	/**
    Loads the text contents into value
    */
	public void evaluateRest(QtElement e) {
		super.evaluateRest(e);
		value = current.getParamString(QtConst.PARAM_TEXT_CONTENTS);
	}	

	/**
    This method should be called by all methods which change value
    */
	public void afterValueChange() {
		current.setParam(QtConst.PARAM_TEXT_CONTENTS, value);
	}
	
	/**
    When setting focus, the cursor position is reset
    */
	public void setFocus(QtElement e, boolean state) {
		// A null text is treated as empty, so the length and substring calls below never see null.
		check(e);
		if (value==null) {
			value = "";
		}
		if (state) {
			// Gaining focus puts the cursor after the last character, and losing it resets the
			// cursor to 0; both drop any selection.
			curPos = value.length();
			selStart = -1;
			runCursor();
		} else {
			curPos = 0;
			selStart = -1;
			stopCursor();
		}
	}

     
	private void setCursorVisible(boolean v) {
		cursorVisible = v;
		if (cursored==null) return;
		// Repaints only when a cursor is shown, so blinking after focus loss repaints nothing.
		paintS.needPaint(cursored, false);
	}

	public void doCursor() {
		setCursorVisible( !cursorVisible );
	}
	
	private void showCursor() {
		runCursor();
	}
	
	private void runCursor() {
		cursored = current;
		setCursorVisible(true);
		if (cursorTimer != null) {
			cursorTimer.execute(CURSOR_RATE, CURSOR_RATE);
		}		
	}

	private void stopCursor() {
		if (cursorTimer != null) {
			cursorTimer.stop();
		}
		setCursorVisible(false);
		cursored = null;
	}

	/**
    Set the cursor new position
    @param pos cursor new postion
    */
	protected void setCurPos(int pos) {
		setCurPos(pos, false);
	}
	/**
    Set the cursor new position
    @param pos cursor new postion
    @param sel true to select text, false to just move the cursor
    */
	protected void setCurPos(int newPos, boolean sel) {
		// The position is clamped to 0..value.length(), so callers may pass any value.
		newPos = Math.max(newPos, 0);
		newPos = Math.min(newPos, value.length());
		if ((!sel)&&(selStart!=-1)) {
			selStart=-1;
			// Dropping the selection repaints the area posstart/posstop, so the highlight is
			// erased.
			paintS.needPaint(current, posstartx, posstarty, posstopx, posstopy);
		}
		// An unchanged position returns here, before any selection anchor is set, so a move that
		// goes nowhere starts no selection.
		if (newPos==curPos) return;
		if ((sel)&&(selStart==-1)) {
			// The anchor is set only on the first selecting move; later selecting moves keep it
			// and only move curPos.
			selStart = curPos;
		}
		curPos = newPos;
	}

	/**
    Move the cursor to the right using cursorMove
    */
	protected void curNext() {curMove(+1, false);}
	/**
    Move the cursor to the left using cursorMove
    */
	protected void curPrev() {curMove(-1, false);}
    
	/**
    Move the text cursor to curPos+delta and end up/down movement
	*/
	protected void curMove(int delta, boolean sel) {
		int len = value.length();
		int np=curPos+delta;
		if (np>len) np=len;
		if (np<0) np=0;
		setCurPos(np, sel);
        goingUpDown=false;
	}
    
    /**
    Discard the selection if selStart equals curPos
    */
	private void packSel() {
		if (selStart==curPos) selStart=-1;
	}
    
    /**
    Delete selected text
    */
	private void deleteSelection() {
		int count;
		int i,index;
		packSel();
		if (selStart==-1) return;
		if (selStart==curPos) {
			selStart=-1;
			return;
		}
		index = Math.min(selStart, curPos);
		// count is the selection length, |selStart-curPos|; with selStart=7 and curPos=3, index is
		// 3 and count is 10-6=4.
		count = selStart+curPos;
		count = count - 2*index;
		// Characters are deleted from the highest index down, so the lower indices still to be
		// deleted stay valid.
		for (i=index+count-1; i>=index; i--) {
			curPos = i; // no packSel
			delChar();
		}
		selStart=-1;
		setCurPos(index);
		afterValueChange();
	}
    
	public void keyType(QtElement e, char c) {
		// Characters below 32 are ignored here; Enter reaches the text through putChar in keyPress
		// instead.
		if (c<32) return;
		check(e);
		showCursor();
		deleteSelection();
		putChar( c );
		afterValueChange();
        goingUpDown=false;
	}

	private void keyDelete() {
		packSel();
		if (selStart!=-1) {
			deleteSelection();
		} else {
			delChar();
		}
		afterValueChange();
	}

	private void keyBackSpace() {
		int cp;
		packSel();
		if (selStart!=-1) {
			deleteSelection();
		} else {
			cp=curPos;
			curPrev();
			// At position 0 curPrev does not move, so nothing is deleted.
			if (curPos!=cp) {
				delChar();
			}
		}
		afterValueChange();
	}

	public void keyPressWithoutFocus(QtElement e, int keyCode) {
	}

	public void keyPress(QtElement e, int keyCode) {
		int m, ms;
		boolean sel;
		check(e);
		showCursor();
        m = keyS.getModifiers();
        // modifier bit Input.SHIFT_MASK extends the selection; ms holds the other modifiers
        ms = m & ~Input.SHIFT_MASK;
		sel = ((m&Input.SHIFT_MASK)!=0);
		if ((keyCode==Input.VK_BACK_SPACE)&&(m==0)) {
			keyBackSpace();
		} else if ((keyCode==Input.VK_DELETE)&&(m==0)) {
			keyDelete();
		} else if ((keyCode==Input.VK_HOME)&&(ms==0)) {
			goingUpDown=false;
			// cursorx, cursory and cursorline come from the last overpaint, so these moves use
			// where the cursor was last drawn.
			setCurPos( getNearestCursorPos(getLineStartX(cursorline), cursory-fontHeight/2.0), sel ); 
		} else if ((keyCode==Input.VK_END)&&(ms==0)) {
			goingUpDown=false;
			// An x of 999 lies past the end of ordinary lines, so the nearest position is the line
			// end.
			setCurPos( getNearestCursorPos(999, cursory-fontHeight/2.0), sel ); // TO DO: RTL etc.
		} else if ((keyCode==Input.VK_LEFT)&&(ms==0)) {
			curMove(-1, sel);
		} else if ((keyCode==Input.VK_UP)&&(ms==0)) {
			if (!goingUpDown) {
				// The x is recorded only on the first vertical step, so a run of up/down moves
				// keeps aiming at the same column across short lines.
				curxUpDown = cursorx;
			}
			goingUpDown=true;
			// cursory is the line start y; 1.5 font heights above it selects the previous line,
			// and half a height below it selects the next.
			setCurPos( getNearestCursorPos(curxUpDown, cursory-3.0*fontHeight/2.0), sel ); 
		} else if ((keyCode==Input.VK_DOWN)&&(ms==0)) {
			if (!goingUpDown) {
				curxUpDown = cursorx;
			}
			goingUpDown=true;
			setCurPos( getNearestCursorPos(curxUpDown, cursory+fontHeight/2.0), sel ); 
		} else if ((keyCode==Input.VK_RIGHT)&&(ms==0)) {
			curMove(+1, sel);
		} else if ((keyCode==Input.VK_LEFT)&&(ms==Input.CTRL_MASK)) {
			setCurPos( getPrevWordIndex(curPos), sel );
		} else if ((keyCode==Input.VK_RIGHT)&&(ms==Input.CTRL_MASK)) {
			setCurPos( getNextWordIndex(curPos), sel );
		} else if ((keyCode==Input.VK_ENTER)&&(m==0)) {
			putChar( '\n' );
		} else if (((keyCode==Input.VK_C)||(keyCode==Input.VK_INSERT))&&(m==Input.CTRL_MASK)) {
            copyToClipboard();
		} else if (((keyCode==Input.VK_X)&&(ms==Input.CTRL_MASK))||
                ((keyCode==Input.VK_DELETE)&&(m==Input.SHIFT_MASK))) {
            copyToClipboard();
            deleteSelection();
		} else if (((keyCode==Input.VK_V)&&(ms==Input.CTRL_MASK))||
                ((keyCode==Input.VK_INSERT)&&(m==Input.SHIFT_MASK))) {
            copyFromClipboard();
		}
	}
    
	private int getPrevWordIndex(int index) {
        // The space before the word is skipped first, then the word itself, so the result is the
        // start of the previous word.
        while ((index>0)&&(!Character.isLetterOrDigit(value.charAt(index-1)))) {
            index--;
        }
        while ((index>0)&&(Character.isLetterOrDigit(value.charAt(index-1)))) {
            index--;
        }
		return index;
	}
	private int getNextWordIndex(int index) {
        // The rest of the current word is skipped first, then the following space, so the result
        // is the start of the next word.
        while ((index<value.length())&&(Character.isLetterOrDigit(value.charAt(index)))) {
            index++;
        }
        while ((index<value.length())&&(!Character.isLetterOrDigit(value.charAt(index)))) {
            index++;
        }
		return index;
	}
	private void copyToClipboard() {
		int count;
		int index;
		packSel();
		if (selStart==-1) return;
		if (selStart==curPos) {
			selStart=-1;
			return;
		}
		index = Math.min(selStart, curPos);
		count = selStart+curPos;
		count = count - 2*index;
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection trans = new StringSelection(new String(new StringUtil(value).getChars(index,count)));
        clip.setContents(trans,null);
	}
	private void copyFromClipboard() {
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable trans = clip.getContents(null);
        if (trans != null) {
			String txt="";
			try {
				// If the clipboard holds no text, txt stays empty and nothing is pasted.
				txt = (String)trans.getTransferData(DataFlavor.stringFlavor);
			}
			catch (UnsupportedFlavorException eU) {}
			catch (IOException eE) {}
			for (int i=0; i<txt.length(); i++) {
				// Each character goes through keyType, so characters below 32, newlines included,
				// are dropped; only the first call replaces the selection.
				keyType( current, txt.charAt(i));
			}
        }
	}

	/**
    Get text cursor position nearest to the given point
	@param x x-coord.
	@param y y-coord.
	@return position of the cursor inside <b>value</b>
    */
	public int getNearestCursorPos(double x, double y) {
		int line=0, count=0, px, py, i;
		double actualx, liney;
		String word;
		
		if (lines.getSize()==0) {
			return 0;
		}
		// A point more than a font height above the first line maps to 0, and one below the last
		// line start maps to the text end.
		if (y<getLineStartY(0)-fontHeight) {
			return 0;
		}
		if (y>getLineStartY(lines.getSize()-1)) {
			return value.length();
		}
		for (i=0; i<lines.getSize(); i++) {
			liney = getLineStartY(i);
			// line counts lines starting at or above y and then serves as the index of the line
			// searched, so y just below a line start picks the line after it.
			if (liney<=y) {
				line++;
			}
		}
		// WARNING - not effective
		count = 0;
		for (py=0; py<line; py++) {
			for (px=0; px<getLineWordsCount(py); px++) {
				count += getWord(px, py).length();
			}
		}
		actualx = getLineStartX(line);
		for (i=0; i<getLineWordsCount(line); i++) {
			if (actualx>x) {
				return count;
			}
			word = getWord(i, line);
			// A newline word ends its line, so a point on that line stays before it.
			if (word.equals("\n")) {
				break;
			} else if ((i<getLineWordsCount(line)-1)&&(getPosX(i+1, line)<x)) {
				actualx = getPosX(i+1, line);
				count += word.length();
			} else {
				int pos=1;
				while ((pos<word.length()+1)&&(actualx<x)) {
					// WARNING - not effective
					String s = word.substring(0, pos);
					actualx = getPosX(i,line)+paintS.pixelsToMM( fm.getWidth(s) );
					pos++;
					count++;
				}
				if (pos==word.length()) {
					if (i<getLineWordsCount(line)-1) { 
						actualx=getPosX(i+1, line);
					} else {
						break;
					}
				}
			}
		}
		return count;
	}

	protected double cursorx=0;
	protected double cursory=0;
    protected int cursorline=0;
	
	/**
    Paint text cursor
    */
	public void overpaint(QtElement e, Graphics g) {
		int x, y, wordDelta;
        double wordStartX, wordStartY;
		// Only the focused element gets a cursor, and only during the visible half of the blink.
		if (e!=cursored) return;
		if (!cursorVisible) return;
		check(e);		
		double xdiff = current.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
		double ydiff = current.getParamDouble(QtConst.PARAM_ABSOLUTE_Y);
		int left = curPos, posline=0, posword=0, posletter=0;
        cursorx=0;
        cursory=0;
		String word;
		String lastWord = "";
		// Consumes curPos characters word by word to find the cursor's line, word and letter
		// offset.
		while((left>0)&&(posline<lines.getSize())) {
			Array line = (Array)lines.get(posline);
			posword=0;
			while((left>0)&&(posword<line.getSize())) {
				word = line.getString(posword); // the same
				lastWord = word;
				if (word.length()<=left) {
					left-=word.length();
					posletter = word.length();
					if (left>0) {
						posword++;
					}
				} else {
					posletter = left;
					left = 0;
				}
			}
			if (left>0) {
				posline++;
			}
		}
		if (posline>=getTotalLines()) {
			// The cursor lies past all laid-out lines, so down-arrows are drawn instead, hinting
			// that the text continues below.
			paintArrowsDown(e, g);
			return;
		}
        // Just after a soft-wrapped line's trailing space or after a line's newline, the cursor
        // goes to the start of the next line.
        if ((lineEndTypes.getSize()>posline)&&(posword==getLineWordsCount(posline)-1)&&(((lineEndTypes.getInt(posline)==1)&&(getWord(posword, posline).equals(" ")))||((posletter==1)&&(getWord(posword, posline).equals("\n"))))) {
			posline++;
			posword=0;
			posletter=0;
		}
        cursorline=posline;
        // Past the last word, the cursor is drawn at the start of the line.
        if ((posline<lines.getSize())&&(posword<getLineWordsCount(posline))) {
            wordStartX = getPosX(posword, posline);
            wordStartY = getPosY(posword, posline);
        } else {
            wordStartX = getLineStartX(posline);
            wordStartY = getLineStartY(posline);
            lastWord = "";
            posletter=0;
        }
		wordDelta = fm.getWidth(lastWord.substring(0, posletter));
        cursorx = wordStartX+paintS.pixelsToMM( wordDelta );
        cursory = wordStartY;
		x = paintS.scalePosX(xdiff + rotateX( wordStartX+paintS.pixelsToMM( wordDelta ), wordStartY ));
		y = paintS.scalePosY(ydiff + rotateY( wordStartX+paintS.pixelsToMM( wordDelta ), wordStartY ));
		int xto = paintS.scalePosX(xdiff + rotateX( wordStartX+paintS.pixelsToMM( wordDelta ), wordStartY-fontAscent ));
		int yto = paintS.scalePosY(ydiff + rotateY( wordStartX+paintS.pixelsToMM( wordDelta ), wordStartY-fontAscent ));
		
		g.setColor( Color.BLACK );
		
		// Three offset lines give a cursor about 2 pixels thick.
		g.drawLine(x, y, xto, yto);
		g.drawLine(x+1, y, xto+1, yto);
		g.drawLine(x, y+1, xto, yto+1);
	}
    
    /**
    Paint down-arrows for empty text
    */
    public void paintArrowsDown(QtElement e, Graphics g) {
		double spread;
        double x1 = e.getParamDouble(QtConst.PARAM_ABSOLUTE_X);
        double w = e.getParamDouble(QtConst.PARAM_WIDTH);
        double y = e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y) + 
						e.getParamDouble(QtConst.PARAM_HEIGHT);
        double x;
		spread = paintS.pixelsToMM(ARROWS_SPREADING);
        // w/spread-1 leaves at least one spread empty at each end; with w/spread = 6, arrows are
        // drawn at i = 1 to 4.
        for (int i=1; i<(w/spread-1); i++) {
            x = x1+i*spread;
            int gx = paintS.scalePosX(x);
            int gy = paintS.scalePosY(y)-2;
            g.setColor(Color.BLACK);
            g.drawLine(gx, gy, gx, gy-ARROW_LEN);
            g.drawLine(gx, gy, gx-ARROW_ARM_LEN, gy-ARROW_ARM_LEN);
            g.drawLine(gx, gy, gx+ARROW_ARM_LEN, gy-ARROW_ARM_LEN);
        }
    }
	
	/**
	Insert a character at curPos and shift curPos
	@param c Character to be put
	*/
	protected void putChar(char c) {
		// Inserts at curPos, so curPos must already lie within 0..value.length().
		value = (new StringBuilder(String.valueOf(value.substring(0, curPos)))).append(c).append(value.substring(curPos, value.length())).toString();
		curPos++;
		afterValueChange();
	}

	/**
	Delete a character next to curPos but do not shift curPos
	*/
	protected void delChar() {
		String res = value.substring(0, curPos);
		// At curPos equal to value.length() nothing follows, so the value stays the same.
		if (curPos < value.length() - 1) {
			res += value.substring(curPos+1, value.length());
		}
		value = res;
		afterValueChange();
	}
}
