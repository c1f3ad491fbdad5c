/*
 * Implements a word-wrapping, syntax-colored text editor drawn on a Canvas, with a blinking
 * cursor, shift-extended selection, the system clipboard, and go-to-line and find dialogs. The
 * text is read from innerParam. breakArray holds the start offset of each wrapped row and
 * colorsArray holds the color runs of each row; countVis rebuilds both, and doChange runs it
 * whenever param reports a change. Edits that can move row boundaries store the wanted absolute
 * cursor offset in cursorAbsPos and then write param, so the layout pass re-wraps the text and
 * turns that offset back into cursorX/cursorY. Single-character inserts and deletes instead write
 * innerParam directly and patch breakArray and the colors in place. The change callbacks and the
 * blink timer exist only between doRootSet and doRootRemove.
 */
package qline.qtenberg;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import qline.basics.Action;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;
import qline.basics.Value;
import qline.browser.GrowListener;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.ClosableWindow;
import qline.qwindows.engine.Window;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.Timer;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.layout.SerialPanel;
import qline.scm.Input;


public class CodeEditBody extends Canvas {

	
	/**
	 * Passes "" as the default, so callers get an empty string rather than no value when
	 * innerParam holds nothing.
	 */
	public String getParamString() {
		return innerParam.getString("");
	}

	
	private Font font = Win.DEFAULT_FONT;


	/**
	 * fontMetrics measures pixel widths for wrapping and cursor placement; fontUnit supplies the
	 * row height (H) and the per-character width (W) used for the preferred size and in drawLine.
	 */
	private FontMetrics fontMetrics = Win.DEFAULT_FONT_METRICS;
	private Dimension fontUnit = Win.DEFAULT_UNIT;

	private Color textColor = Win.WINDOW_TEXT_COLOR;
	private Color backgroundColor = Win.WINDOW_AREA_COLOR;
	private Color markAreaColor = Win.MARK_AREA_COLOR;
	private Color markTextColor = Win.MARK_TEXT_COLOR;
	
	/**
	 * Separate Color instances are needed because countColorsInLine compares colors by identity: a
	 * block comment (commentColor) carries into the next row, while a line comment
	 * (commentOneLineColor) or string does not, even though both comment colors are green.
	 */
	private Color commentColor = new Color (qline.scm.Color.GREEN.getJavaColor());
	private Color commentOneLineColor = new Color (qline.scm.Color.GREEN.getJavaColor());
	private Color stringColor = new Color (qline.scm.Color.LIGHT_MAGENTA.getJavaColor());
	
	/**
	 * Preferred size in character cells and rows; growing mode overwrites prefHeight with the
	 * current row count.
	 */
	private int prefWidth;
	private int prefHeight;
	/**
	 * -1 means no length limit; otherwise typing, Enter and paste stop at this many characters.
	 */
	private int maxStringLen;
	/**
	 * param is written by edits that can change row boundaries, and its change callback triggers
	 * relayout; innerParam is the text source for every read and is written directly by in-row
	 * edits.
	 */
	private Param param;
	private Param innerParam;
	/**
	 * Pixel width available for text; while it is 0, recountBreakArray yields a single row.
	 */
	private int visPoint;

	private int visRows;


	/**
	 * Pixel offset of the cursor inside its row, kept so Up, Down, PageUp and PageDown land near
	 * the same horizontal spot.
	 */
	private int prevCursorXPoints;
	
	private Value scrollValue;
	private Param cursorX;
	private Param cursorY;

	/**
	 * -1 means "derive from cursorX/cursorY"; any other value is a pending absolute offset that
	 * the next countVis converts into row and column before resetting the field to -1.
	 */
	private int cursorAbsPos;

	private boolean readOnly;
	private boolean noenters = false;
	private Window parent;

	/**
	 * Absolute offset of the selection anchor, or -1 for no selection; the selection spans anchor
	 * to cursor in either order.
	 */
	private int selectionBeg;

	private boolean growingMode = false;
	/**
	 * Minimum pixel height in growing mode; -1 leaves no minimum.
	 */
	private int minHeight = -1;


	protected GrowListener growListener = null;

	/**
	 * Passed as both the delay and the period of the blink timer.
	 */
	private static final long CURSOR_RATE = 500;

	private Timer cursorTimer;
	private Runnable cursorProc = new MethodProc(this, "doCursor");

	private boolean cursorVisible;
	private Runnable changeProc = new MethodProc(this, "doChange");
	private Runnable scrollProc = new MethodProc(this, "doScroll");
	/**
	 * Start offset of each row, ascending and always beginning with 0; getLineXCharCount treats
	 * the last character of each row except the final one as that row's break character.
	 */
	private Array breakArray;
	/**
	 * One list per row: [startColor, offset1, color1, offset2, color2, ...], with offsets relative
	 * to the row start, so the last element is the color in effect at the end of the row.
	 */
	private Array colorsArray;
	/**
	 * isCapital uppercases typed characters; isFCapital runs StringUtil.toFirstCapital over the
	 * whole text after each in-row edit.
	 */
	private boolean isCapital = false;
	private boolean isFCapital = false;
	/**
	 * Last search text, reused by F3 without reopening the dialog.
	 */
	private String findText = "";

	public CodeEditBody(Window p, Value scrollValue, Param param,Param innerParam, int maxStringLen, int prefWidth, int prefHeight) {

		// Uses the default font unit: for an 8x16 unit and 80x25 cells this gives 642x400 pixels
		// (two extra pixels of width).
		setPrefSize(new Dimension(fontUnit.getW() * prefWidth + 2, fontUnit.getH() * prefHeight));

		cursorX = new Param();
		cursorY = new Param();

		this.parent = p;
		this.readOnly = false;
		this.isCapital = false;
		this.isFCapital = false;
		
		prevCursorXPoints = 0;
		visPoint = 0;

		
		this.prefWidth = prefWidth;
		this.prefHeight = prefHeight;
		
		this.param = param;
		this.innerParam = innerParam;
		

		this.scrollValue = scrollValue;
		
		this.maxStringLen = maxStringLen;

		resetCursor();
		
		setFocusTraversable(true);
	}

	/**
	 * Puts the cursor at the top-left with no selection; cursorAbsPos -1 makes the next countVis
	 * derive the position from cursorX/cursorY.
	 */
	private void resetCursor() {
		cursorAbsPos = -1;
		cursorX.set(0);
		cursorY.set(0);

		selectionBeg = -1;
	}

	/**
	 * Only space and newline count here; wrapping prefers to break at these.
	 */
	private boolean isWhiteChar(char c) {
		if (c == ' ' || c == '\n')
			return true;
		return false;
	}

	@Override
	public void doResize() {
		super.doResize();

		countVis();
	}

	public void setReadOnly(boolean state) {
		this.readOnly = state; 

	}
	
	public void setIsFocusTraversable(boolean state) {
		setFocusTraversable(state);
	}

	/**
	 * Rows are processed top to bottom because each row starts in the color the previous row ended
	 * with.
	 */
	private void countColors() {
		colorsArray = new Array();
		int lines = breakArray.getSize();
		for (int i=0;i<lines;i++)
			recountLineColors(i);
	}
	
	/**
	 * Scans s[start, end) and, on each color switch, appends the offset relative to start followed
	 * by the new color. An incoming string or line-comment color is reset to textColor, so only
	 * block comments continue across rows. For the row a "b" c starting in textColor, the quote at
	 * offset 2 switches to stringColor and the quote at 4 switches back, giving [text, 2, string,
	 * 4, text].
	 */
	private Array countColorsInLine(String s, int start,int end, Color c) {
		Array colors = new Array();
			
		Color color = c;
		
		if (c==stringColor || c==commentOneLineColor) color = textColor;
		
		colors.add(color);
		
		for (int i=0;i<end-start;i++) {
			char ch = s.charAt(start + i);		
			char prev = ' ';
			if (i>0) prev = s.charAt(start + i - 1);		
			
			// A quote not preceded by a backslash toggles between text and string; quotes inside
			// comments change nothing.
			if (ch=='"' && prev!='\\') { 
				if (color==textColor) { 
					color = stringColor; 
					colors.add(new Integer(i));
					colors.add(color);
				} else {
					if (color==stringColor) {
						color = textColor;
						colors.add(new Integer(i));
						colors.add(color);
					}
				}				
			}
			

			// A second slash starts a line comment unless a block comment is open, in which case
			// commentColor is re-added unchanged.
			if (ch=='/' && prev=='/') { 
				if (color!=commentColor)
					color = commentOneLineColor;
				colors.add(new Integer(i));
				colors.add(color);
			}
			
			if (prev=='/' && ch=='*') {
				color = commentColor;
				colors.add(new Integer(i));
				colors.add(color);
			}
			if (prev=='*' && ch=='/') {
				if (color==commentColor) {
					color = textColor;
					colors.add(new Integer(i));
					colors.add(color);
				}
			}
		}
		return colors;
		
	}
		
	/**
	 * Converts lineNumber to 1-based, takes the row range from breakArray, and starts from the
	 * last color of the previous row. That row must therefore already be in colorsArray. The
	 * result replaces an existing entry or is appended for a new row.
	 */
	private void recountLineColors(int lineNumber) {
		lineNumber += 1;
		String s = getParamString();
		int start = 0,stop = s.length();
		Color previousColor = textColor;
		if (lineNumber>1) {
			ReadOnlyArray previousline = colorsArray.getArray(lineNumber-2);
			previousColor = (Color)previousline.get(previousline.getSize()-1);
			start = breakArray.getInt(lineNumber - 1);
		}
		if (lineNumber<breakArray.getSize()) {
			stop = breakArray.getInt(lineNumber);
		}

		ReadOnlyArray lineColors = countColorsInLine(s,start,stop,previousColor);
		
		if ((lineNumber-1)<colorsArray.getSize()) {
			colorsArray.put(lineNumber-1,lineColors);
		} else {
			colorsArray.add(lineColors);
		}		
	}
	
	/**
	 * Full layout pass: re-wrap, resize or update the scroll range, apply the pending cursor
	 * offset, scroll to the cursor, then recolor. Outside growing mode the top row is clamped to
	 * the last row: with 40 rows and a scroll value of 45, the top row becomes 39.
	 */
	private void countVis() {
		if (breakArray == null) {
			cursorAbsPos = 0;
		}
		if (cursorAbsPos == -1)
			cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);

		visPoint = getSize().getW();
		// Only whole rows count: a 170 px height with 16 px rows gives 10.
		visRows = (getSize().getH()) / fontUnit.getH();
		
		if (growingMode) {
			int staryRozmiar = -1;
			int fontH = fontUnit.getH();
			if (breakArray != null)
				staryRozmiar = breakArray.getSize();

			recountBreakArray();

			int nowyRozmiar = breakArray.getSize();
			// The height changes when the row count changes or the rows do not fill minHeight;
			// with 3 rows of 16 px and minHeight 100, the height becomes max(100, 48) = 100.
			if ((staryRozmiar != nowyRozmiar)	|| (fontH * nowyRozmiar < minHeight)) {

				prefHeight = nowyRozmiar;

				int h = Math.max(minHeight, fontH * prefHeight);
				setPrefSize(new Dimension(fontUnit.getW() * prefWidth + 2, h));

				if (growListener != null) {					
					growListener.growNotify(h);
				}
			}

		} else {
			recountBreakArray();
			int topRow = Math.min(scrollValue.getValue(), breakArray.getSize() - 1);
			scrollValue.setValueParams(breakArray.getSize(), visRows, topRow);			
		}

		// The pending offset is applied against the new rows before the sentinel is cleared, so
		// edits that set cursorAbsPos before writing param keep the cursor at the right character.
		checkCursorBounds(cursorAbsPos);
		adjustScrollTop2Cursor();

		cursorAbsPos = -1;
		
		countColors();
	}

	/**
	 * Returns how many leading characters fit with a total width strictly below pixelWidth. With 7
	 * px characters and pixelWidth 20, the widths run 7, 14, 21; because 21 is not below 20 the
	 * last step is undone, giving 2. A string narrower than pixelWidth returns its full length.
	 */
	private int getRawFit(String s, int pixelWidth) {
		int slen = s.length();

		int prevCount = 0;

		int charCount = 0;
		int pixw = 0;

		while ((pixw < pixelWidth) && (charCount < slen)) {
			prevCount = charCount;
			charCount++;
			pixw += fontMetrics.getWidth(s.charAt(charCount - 1));
		}

		if (pixw >= pixelWidth) {
			charCount = prevCount;

		}
		return charCount;

	}

	private void recountBreakArray() {		
		String s = getParamString();

		breakArray = new Array();
		breakArray.add(0);
		int linestart = 0;
		int breaker = -1;

		if (visPoint == 0) return;

		// Newlines are measured as the « marker because paint draws that marker at the end of each
		// such row.
		String repls = s.replace('\n','«');
		
		int pointWidth = fontMetrics.getWidth(repls);

		int retPos = s.indexOf('\n', linestart);

		// Keeps breaking while the rest of the text is wider than the view or still holds a
		// newline.
		while (visPoint < pointWidth || retPos != -1) {
			// A newline whose preceding text fits ends the row right after the newline.
			if (retPos != -1
					&& fontMetrics.getWidth(s.substring(linestart, retPos)) < visPoint) {
				breaker = retPos + 1;
			} else {

				int rawfit = getRawFit(s.substring(linestart), visPoint);

				String tmps = s.substring(linestart, linestart + rawfit);
				// Otherwise a whitespace at the fit point starts the next row. Failing that, the
				// row breaks after the last space in the fitted part, or hard-breaks at the fit
				// point.
				if (isWhiteChar ( s.charAt(linestart + rawfit) )) {
					breaker = linestart + rawfit;
				} else {
					int whitepos = tmps.lastIndexOf(' ');
					if (whitepos != -1) {
						breaker = linestart + whitepos + 1;
					} else {
						breaker = linestart + rawfit;
					}

					if (breaker == linestart) {
						breaker = linestart + rawfit;
					}
				}
			}
			// Forces progress of at least one character when not even one character fits.
			if (breaker == linestart)
				breaker = linestart + 1;
			breakArray.add(breaker);
			linestart = breaker;
			pointWidth = fontMetrics.getWidth(repls.substring(linestart));
			retPos = s.indexOf('\n', linestart);

		}
		needPaint();
	}

	/**
	 * Counts the row's characters minus its break character, or all remaining characters on the
	 * final row; rows out of range give -1. For "hello\nworld" with breaks [0, 6], row 0 gives
	 * 6-0-1 = 5 and row 1 gives 11-6 = 5.
	 */
	private int getLineXCharCount(int line) {
		if (line >= breakArray.getSize())
			return -1;
		if (line < 0)
			return -1;

		int start = breakArray.getInt(line);
		
		String s = getParamString();
		
		int slen = s.length();
		if (line == breakArray.getSize() - 1)
			return slen - start;

		int next = breakArray.getInt(line + 1);

		return next - start - 1;

	}

	/**
	 * Pixel width of the current row's text before the cursor.
	 */
	private int getCursorXPointsPos() {
		String s = getParamString();

		int ofset = breakArray.getInt(cursorY.getInt(0));
		s = s.substring(ofset, ofset + cursorX.getInt(0));

		return fontMetrics.getWidth(s);
	}

	/**
	 * Returns the row's text without its break character, using the length from getLineXCharCount.
	 */
	private String getLine(int y) {
		int len = getLineXCharCount(y);
		int ofs = breakArray.getInt(y);

		String s = getParamString();

		s = s.substring(ofs, ofs + len);
		return s;
	}

	/**
	 * Draws a 1 px bar two pixels shorter than a row, at the pixel width of the text before
	 * cursorX, positioned relative to the top visible row.
	 */
	private void paintCursor(Graphics g, String line, boolean enterEnd) {
		if (!cursorVisible)
			return;
		
		int topRow = scrollValue.getValue();
		
		if (enterEnd)
			line += '«';

		g.setColor(textColor);
		
		int curPointX = fontMetrics.getWidth
			( line.substring(0, cursorX.getInt(0)) );
		
		int curPointY = fontUnit.getH() * (cursorY.getInt(0) - topRow) + 1;
		
		g.fillRect(curPointX , curPointY, 1, fontUnit.getH() - 2);
	}

	public void paint(Graphics g) {
		super.paint(g);

		g.setFont(font);
		
		g.setColor(backgroundColor);		
		g.fillRect(0, 0, getSize().getW(), getSize().getH());
		
		// Also refreshes cursorAbsPos from the cursor, so the selection range below uses the
		// current position.
		if (breakArray == null) {
			cursorAbsPos = 0;
		} else {
			cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
		}
		int selBeg = Math.min(selectionBeg, cursorAbsPos);
		int selEnd = Math.max(selectionBeg, cursorAbsPos);
		// With no anchor, selEnd is -1 as well, so no row overlaps the selection.
		if (selBeg == -1)
			selEnd = -1;

		String s = getParamString();

		// Empty text or zero width draws only the cursor, at the top-left.
		if (!(visPoint == 0 || s.length() == 0)) {

			int h = fontUnit.getH();
			
			int topRow = scrollValue.getValue();

			for (int i = topRow; i < breakArray.getSize(); i++) {
				boolean enterEnd = false;
				int lineBegPos = breakArray.getInt(i);
				int lineEndPos = (i < breakArray.getSize() - 1) 
				? breakArray.getInt(i+1) 
						: s.length();
				
				// A trailing newline is left out of the drawn text and shown afterwards as a red «
				// marker.
				if (lineEndPos > lineBegPos && s.charAt(lineEndPos-1) == '\n') {
					enterEnd = true;
					lineEndPos--;
				}				
				
				String tmps = s.substring(lineBegPos, lineEndPos);
				
				int ybase = fontMetrics.getMaxAscent() + h * (i - topRow);
				
				// A row that overlaps the selection is drawn without syntax colors: plain text
				// around a highlighted part. Other rows use drawLine.
				if (!(selBeg >= lineEndPos || selEnd <= lineBegPos)) {

					int beg = Math.max(selBeg, lineBegPos);
					int end = Math.min(selEnd, lineEndPos);

					int y = (i - topRow) * h;
					int x = fontMetrics.getWidth(s.substring(lineBegPos, beg));
					int w = fontMetrics.getWidth(s.substring(beg, end));

					g.setColor(markAreaColor);
					g.fillRect(x, y, w, h);

					g.setColor(textColor);
					g.drawString(s.substring(lineBegPos, beg), 0, ybase);

					if (end != lineEndPos)
						g.drawString(s.substring(end, lineEndPos), x + w, ybase);

					g.setColor(markTextColor);
					g.drawString(s.substring(beg, end), x, ybase);

				} else {
					drawLine(g, tmps, i, ybase);
				}

				if (enterEnd) {					
					int xEnter = fontMetrics.getWidth(tmps);
					
					g.setColor(Color.LIGHT_RED);
					g.drawString("«",xEnter,ybase);
					g.setColor(textColor);
				}
				
				if (cursorY.getInt(0) == i)
					paintCursor(g, tmps, enterEnd);

			}

		} else {
			paintCursor(g, "", false);
		}
	}
	
	/**
	 * Walks the offset/color pairs, drawing each run before switching to the next color, with x
	 * taken as the character offset times the unit width. For [text, 2, string, 4, text] it draws
	 * s[0,2) at x 0, s[2,4) at 2*W, and the rest at 4*W.
	 */
	private void drawLine(Graphics g, String s, int lineNumber, int ybase) {
		ReadOnlyArray colors = colorsArray.getArray(lineNumber);
		g.setColor((Color)colors.get(0));
		int arraypos = 1;
		int textpos = 0; 
		while (arraypos<colors.getSize()) {
			int next = colors.getInt(arraypos);
			Color c = (Color)colors.get(arraypos+1);
			arraypos+=2;
			String t = s.substring(textpos,next);			
			g.drawString(t,textpos*fontUnit.getW(),ybase);
			g.setColor(c);
			textpos = next;
			
		}
		if (textpos < s.length())
			g.drawString(s.substring(textpos,s.length()),textpos*fontUnit.getW(), ybase);
	}
		
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		needPaint();
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color color) {
		textColor = color;
		needPaint();
	}

	private void setCursorVisible(boolean v) {

		// Repaints only when visibility actually changes.
		if (cursorVisible == v)
			return;
		cursorVisible = v;
		needPaint();
	}

	/**
	 * Blink timer callback.
	 */
	public void doCursor() {
		setCursorVisible(!cursorVisible);
	}

	private void showCursor() {
		runCursor();
	}

	/**
	 * Shows the cursor at once and re-arms the timer when one exists, which is only after
	 * doRootSet.
	 */
	private void runCursor() {
		setCursorVisible(true);
		if (cursorTimer != null)
			cursorTimer.execute(CURSOR_RATE, CURSOR_RATE);
	}

	private void stopCursor() {
		if (cursorTimer != null)
			cursorTimer.stop();
		setCursorVisible(false);
	}

	/**
	 * Scrolls just enough to show the cursor row: with visRows 10, top row 0 and cursorY 12, the
	 * top becomes 12-10+1 = 3.
	 */
	public void adjustScrollTop2Cursor() {

		int topRow = scrollValue.getValue();

		if (cursorY.getInt(0) < topRow)
			scrollValue.setValue(cursorY.getInt(0));
		else if ((topRow + visRows) <= cursorY.getInt(0))
			scrollValue.setValue(cursorY.getInt(0) - visRows + 1);
	}
	
	/**
	 * Picks the column in the new row from the remembered pixel offset rather than the old
	 * character column.
	 */
	private void adjustCursorX() {
		getLineXCharCount(cursorY.getInt(0));
		
		cursorX.set( getRawFit( getLine(cursorY.getInt(0)), prevCursorXPoints ) );
	}
	
	private void adjustCursor() {
		adjustScrollTop2Cursor();
		adjustCursorX();
	}

	/**
	 * Finds the first row start greater than abspos and steps back one; with breaks [0, 10, 25],
	 * offset 9 gives row 0, offset 10 gives row 1, and offset 30 falls through to the last row, 2.
	 */
	private int getLineNo(int abspos) {
		int i = 0;
		int lineNo = -1;
		while ((i < breakArray.getSize()) && (lineNo == -1)) {
			if (breakArray.getInt(i) > abspos) {
				lineNo = i - 1;
			}
			i = i + 1;
		}
		if (lineNo == -1)
			lineNo = breakArray.getSize() - 1;
		return lineNo;
	}

	/**
	 * Clamps the offset to the text length, then splits it into row and column using the current
	 * breakArray.
	 */
	private void checkCursorBounds(int absPos) {

			int slen = getParamString().length();
			if (absPos > slen)
				absPos = slen;

			cursorY.set(getLineNo(absPos));
			cursorX.set(absPos - breakArray.getInt(cursorY.getInt(0)));
	}

	public void doScroll() {
		needPaint();
	}

	/**
	 * Leaves prevCursorXPoints untouched, so repeated vertical moves keep the original pixel
	 * position.
	 */
	public void keyUp() {
		if (cursorY.getInt(0) == 0)
			return;

		cursorY.set(cursorY.getInt(0) - 1);

		adjustCursor();
		
		
		needPaint();
	}

	public void keyDown() {
		if (cursorY.getInt(0) == breakArray.getSize()-1)
			return;

		cursorY.set(cursorY.getInt(0) + 1);
		
		adjustCursor();
		
		needPaint();
	}

	/**
	 * At column 0, moves to the end of the previous row; the new pixel offset is stored for later
	 * vertical moves.
	 */
	public void keyLeft() {
		int curX = cursorX.getInt(0);
		int curY = cursorY.getInt(0);
				
		if (curX == 0) {
			if (curY == 0)
				return;
			
			curY--;
			curX = getLineXCharCount(curY);
		} else {
			curX--;
		}
		
		cursorX.set(curX);
		cursorY.set(curY);
		
		adjustScrollTop2Cursor();
		
		prevCursorXPoints = getCursorXPointsPos();
		
		needPaint();
	}

	/**
	 * At the end of a row, moves to the start of the next one; the final row's end is a hard stop.
	 */
	public void keyRight() {
		int curX = cursorX.getInt(0);
		int curY = cursorY.getInt(0);
		
		int linelen = getLineXCharCount(cursorY.getInt(0));		
		if (curX == linelen) {
			if (curY == breakArray.getSize() - 1)
				return;
			curY++;
			curX = 0;
		} else {
			curX++;
		}
				
		cursorX.set(curX);
		cursorY.set(curY);
		
		adjustScrollTop2Cursor();

		prevCursorXPoints = getCursorXPointsPos();
			
		needPaint();
	}

	
	/**
	 * Delete removes the selection when one exists.
	 */
	public void keyDelete() {
		if (readOnly)
			return;
		if (selectionBeg != -1) {
			deleteSelection();
			return;
		}
			
		String s = getParamString();
		
		cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
		if (cursorAbsPos == s.length()) return;

		// Compares against the current row's break character (next row start minus one). On the
		// final row the expression uses the row's own start, so the test fails and the general
		// path runs. The general path removes the character through param; the pending
		// cursorAbsPos keeps the cursor at the same offset after relayout.
		if (cursorAbsPos < breakArray.getInt( cursorY.getInt(0) + ( (cursorY.getInt(0) + 1 == breakArray.getSize()) ? 0 : 1 ) ) - 1) {
			
			deleteSingleCharWithoutLineBreaker(false);
			
		} else {
			
			s = s.substring(0, cursorAbsPos) + s.substring(cursorAbsPos + 1);
			param.set(s);

		}

	}


	/**
	 * Moves to the start of the wrapped row, not of the text line.
	 */
	public void keyHome() {
		cursorX.set(0);
		prevCursorXPoints = getCursorXPointsPos();
		
		needPaint();
	}

	public void keyEnd() {
		cursorX.set(getLineXCharCount(cursorY.getInt(0)));
		prevCursorXPoints = getCursorXPointsPos();
		
		needPaint();
	}

	public void keyCtrlHome() {
		cursorX.set(0);
		cursorY.set(0);
		
		adjustScrollTop2Cursor();
		prevCursorXPoints = getCursorXPointsPos();
		
		needPaint();
	}

	public void keyCtrlEnd() {
		cursorY.set(breakArray.getSize() - 1);
		cursorX.set(getLineXCharCount(cursorY.getInt(0)));
		
		adjustScrollTop2Cursor();
		prevCursorXPoints = getCursorXPointsPos();
		
		needPaint();
	}
	
	/**
	 * At column 0, removes the character just before the row start and leaves cursorAbsPos there,
	 * so the relayout puts the cursor at the join.
	 */
	public void keyBackSpace() {
		if (readOnly)
			return;
		if (selectionBeg != -1) {
			deleteSelection();
			return;
		}
		if (cursorX.getInt(0) == 0 && cursorY.getInt(0) == 0)
			return;

		if (cursorX.getInt(0) > 0) {
			deleteSingleCharWithoutLineBreaker(true);
		} else {
			String s = getParamString();
			cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0)	- 1;
			
			s = s.substring(0, cursorAbsPos) + s.substring(cursorAbsPos + 1);
			
			param.set(s);
		}
	}
	

	public void keyType(char keyChar) {

		if (readOnly)
			return;	
		
		super.keyType(keyChar);

		if (isCapital)
			keyChar = Character.toUpperCase(keyChar);
		
		showCursor();

		// Control characters and DEL are dropped here; Enter, Tab and the delete keys are handled
		// by keyPress.
		if (keyChar < 32)
			return;
		if (keyChar == 127)
			return;		
				
		// Typed text replaces the selection; the rows are rebuilt so breakArray offsets match the
		// shortened text before inserting.
		if (selectionBeg != -1) {
			deleteSelection();
			recountBreakArray();
		}
		
		
		if (breakArray == null) 
			recountBreakArray();
		
		
		
		// At the limit the character is dropped.
		if (maxStringLen != -1 && getParamString().length() >= maxStringLen)
			return;
		
		insertWithoutLineBreaker(keyChar + "");
		
	}
	
	/**
	 * Inserts at the cursor and patches breakArray instead of re-wrapping: every later row start
	 * shifts by the inserted length.
	 */
	private void insertWithoutLineBreaker(String toInsert) {
		String s = getParamString();

		cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
		
		
		s = s.substring(0, cursorAbsPos) + toInsert + s.substring(cursorAbsPos);
		
		if (isFCapital) {
			StringUtil utl = new StringUtil(s);
			utl.toFirstCapital();
			s = utl.toString();
			
		}
		
		innerParam.set(s);
		
		cursorAbsPos += toInsert.length();
		cursorX.set(cursorX.getInt(0)+toInsert.length());
		
		for (int i = cursorY.getInt(0)+1;i<breakArray.getSize();i++) {
			breakArray.put(i, breakArray.getInt(i) + toInsert.length());
		}
		
		
		// Typing '/' or '*' may complete a comment delimiter, which can recolor later rows. For
		// example, typing '*' right after '/' at offset 4 leaves cursorAbsPos at 6; the window
		// 4..7 then holds both characters, so every row is recolored.
		if (toInsert.equals("/")||toInsert.equals("*")) {
			boolean recount = false;
			int gwiazdki = 0;int slesze = 0;
			for (int i=Math.max(0,cursorAbsPos-2);i<Math.min(s.length(),cursorAbsPos+2);i++) {
				if (s.charAt(i)=='*')
					gwiazdki++;
				if (s.charAt(i)=='/')
					slesze++;

			}
			if (gwiazdki*slesze>0) {
				recount = true;
			}

			if (recount) {
				countColors();
			}
		}
		
		// The cursor row is always recolored, even after a full recount.
		recountLineColors(cursorY.getInt(0));
		
		needPaint();
		
	}
	
	/**
	 * Backspace removes the character before the cursor and moves left; delete removes the
	 * character at the cursor. Later row starts shift back by one. The delimiter window is checked
	 * in the old text, so removing a '/' or '*' next to the other also recolors every row.
	 */
	private void deleteSingleCharWithoutLineBreaker(boolean backspace) {
		String s = getParamString();
		String olds = new String(s);
	
		cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
		
		if (backspace)
			s = s.substring(0, cursorAbsPos - 1) + s.substring(cursorAbsPos);
		else
			s = s.substring(0, cursorAbsPos) + s.substring(cursorAbsPos + 1);
		
		if (isFCapital) {
			StringUtil utl = new StringUtil(s);
			utl.toFirstCapital();
			s = utl.toString();
			
		}
		
		innerParam.set(s);
		
		if (backspace) {
			cursorAbsPos--;
			cursorX.set(cursorX.getInt(0) - 1);
		}

		for (int i = cursorY.getInt(0) + 1; i < breakArray.getSize(); i++) {
			breakArray.put(i,breakArray.getInt(i) - 1);
		}
		
		boolean recount = false;
		int gwiazdki = 0;int slesze = 0;
		for (int i=Math.max(0,cursorAbsPos-2);i<Math.min(olds.length(),cursorAbsPos+2);i++) {
			if (olds.charAt(i)=='*')
				gwiazdki++;
			if (olds.charAt(i)=='/')
				slesze++;

		}
		if (gwiazdki*slesze>0) {
			recount = true;
		}

		if (recount) {
			countColors();
		}
		recountLineColors(cursorY.getInt(0));

		needPaint();
	}

	public void keyEnter() {
		// With enters disabled, Enter moves focus forward instead.
		if (noenters) {
			this.traversFocusForward();
			return;
		}
			
		if (readOnly)
			return;
		
		showCursor();

		deleteSelection();
		
		
		String s = getParamString();

		if (maxStringLen != -1)
			if (maxStringLen == s.length())
				return;
		
		String spacesbef = "";
		String spacesaft = "";
				
		int pos = 0;
		
		int cursorLiniaWyzej = breakArray.getInt( cursorY.getInt(0) );
		 
		// Counts the leading spaces of the current row: those left of the cursor are copied after
		// the newline as indentation, and the rest are added before it. For "    x" with the
		// cursor at column 5, the result is "    x\n    " with the cursor at 5+1+4 = 10.
		while ( s.length() > cursorLiniaWyzej && s.charAt(cursorLiniaWyzej) == ' ') {
			cursorLiniaWyzej++;
			if (pos < cursorX.getInt(0)) {
				spacesaft += " ";
			} else {
				spacesbef += " ";
			}
			pos++;
		}		
		
		cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);

		
		s = s.substring(0, cursorAbsPos) + spacesbef + '\n' + spacesaft + s.substring(cursorAbsPos);
		
		// The cursor goes past the newline and the copied spaces; the relayout after param.set
		// applies this offset.
		cursorAbsPos ++;
		cursorAbsPos += pos;
		
		
		
		param.set(s);
	}
	
	public void keyTab() {
		if (readOnly)
			return;
		// A tab is inserted as four spaces within the current row.
		insertWithoutLineBreaker("    ");
	}
	

	public void keyPress(int keyCode) {



		super.keyPress(keyCode);


		showCursor();
		int modifiers = getKeyModifiers();
		// modifier bit Input.SHIFT_MASK is shift, bit Input.CTRL_MASK is ctrl
		int ms = modifiers & ~Input.SHIFT_MASK;

		boolean sel = (modifiers & Input.SHIFT_MASK) != 0;
		switch (keyCode) {

		case Input.VK_END:
		case Input.VK_HOME:
		case Input.VK_LEFT:
		case Input.VK_UP:
		case Input.VK_RIGHT:
		case Input.VK_DOWN:
			// Shift plus a navigation key anchors the selection at the current position if none
			// exists; the same key without shift clears the selection.
			if (sel && selectionBeg == -1) {

				if (breakArray == null) {
					cursorAbsPos = 0;
				} else {
					cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
				}

				selectionBeg = cursorAbsPos;

			} else if (!sel) {
				selectionBeg = -1;
			}
			break;
		}

		// Editing keys require no modifiers at all, which frees shift+Delete for cut, shift+Insert
		// for paste, and ctrl+Insert for copy.
		if (keyCode == Input.VK_UP && ms == 0)
			keyUp();
		else if (keyCode == Input.VK_DOWN && ms == 0)
			keyDown();
		else if (keyCode == Input.VK_LEFT && ms == 0)
			keyLeft();
		else if (keyCode == Input.VK_RIGHT && ms == 0)
			keyRight();
		else if (keyCode == Input.VK_DELETE && modifiers == 0)
			keyDelete();
		else if (keyCode == Input.VK_BACK_SPACE && modifiers == 0)
			keyBackSpace();
		else if (keyCode == Input.VK_ENTER && modifiers == 0)
			keyEnter();
		else if (keyCode == Input.VK_TAB && modifiers == 0)
			keyTab();		
		else if (keyCode == Input.VK_HOME && ms == 0)
			keyHome();
		else if (keyCode == Input.VK_END && ms == 0)
			keyEnd();
		else if (keyCode == Input.VK_PAGE_UP && ms == 0)
			keyPageUp();
		else if (keyCode == Input.VK_PAGE_DOWN && ms == 0)
			keyPageDown();
		else if (keyCode == Input.VK_HOME && ms == Input.CTRL_MASK)
			keyCtrlHome();
		else if (keyCode == Input.VK_END && ms == Input.CTRL_MASK)
			keyCtrlEnd();
		else if (keyCode == Input.VK_LEFT && ms == Input.CTRL_MASK)
			keyCtrlLeft();
		else if (keyCode == Input.VK_RIGHT && ms == Input.CTRL_MASK)
			keyCtrlRight();
		else if (keyCode == Input.VK_Y && ms == Input.CTRL_MASK)
			keyCtrlY();
		else if((keyCode == Input.VK_C && modifiers == Input.CTRL_MASK) || (keyCode == Input.VK_INSERT && modifiers == Input.CTRL_MASK) )
			copyToClipboard();
		else if((keyCode == Input.VK_X && modifiers == Input.CTRL_MASK) || (keyCode == Input.VK_DELETE && modifiers == Input.SHIFT_MASK)) {
			// Cut still copies in read-only mode but deletes only when the editor is editable.
			copyToClipboard();
			if (!readOnly)
				deleteSelection();
		}	else if((keyCode == Input.VK_V && modifiers == Input.CTRL_MASK) || (keyCode == Input.VK_INSERT && modifiers == Input.SHIFT_MASK)) {
			if (!readOnly)
				copyFromClipboard();
		} else if (keyCode == Input.VK_G && modifiers == Input.CTRL_MASK) {
			typeControlG();
		} else if (keyCode == Input.VK_F && modifiers == Input.CTRL_MASK) {
			typeControlF(false);
		} else if (keyCode == Input.VK_A && modifiers == Input.CTRL_MASK) {
			typeControlA();			
					
		} else if (keyCode == Input.VK_F3 && modifiers == 0) {
			typeControlF(true);
		}
	}

	/**
	 * Removes [min(anchor, cursor), max(anchor, cursor)), leaves the cursor at the start of that
	 * range and clears the anchor before writing param.
	 */
	private void deleteSelection() {
		if (selectionBeg == -1)
			return;

		if (breakArray == null) {
			cursorAbsPos = 0;
		} else {
			cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
		}
		
		int selBeg = Math.min(selectionBeg, cursorAbsPos);
		int selEnd = Math.max(selectionBeg, cursorAbsPos);

		String s = getParamString();

		s = s.substring(0, selBeg) + s.substring(selEnd);
		cursorAbsPos = selBeg;
		checkCursorBounds(cursorAbsPos);
		
		selectionBeg = -1;
		
		param.set(s);
		
	}

	public void doKeyFocusChange() {
		super.doKeyFocusChange();

		// The cursor blinks only while the editor has key focus; otherwise the timer stops and the
		// cursor is hidden.
		if (hasKeyFocus())
			runCursor();
		else
			stopCursor();

		needPaint();

	}

	/**
	 * Registers the scroll and text callbacks and creates the blink timer on the root's queue;
	 * doRootRemove undoes each of these.
	 */
	public void doRootSet() {
		super.doRootSet();
		scrollValue.addParamChangeProc(scrollProc);
		param.addChangeProc(changeProc);

		cursorTimer = new Timer(getRoot().getProcQueue(), cursorProc);

		needKeyFocus();
	}

	public void doRootRemove() {
		param.removeChangeProc(changeProc);

		cursorTimer.stop();
		cursorTimer = null;

		scrollValue.removeParamChangeProc(scrollProc);

		super.doRootRemove();

		// Resets the cursor so a re-attached editor starts at the top-left.
		resetCursor();
	}

	/**
	 * Recomputes the remembered pixel offset after relayout, since the cursor row may have changed
	 * width.
	 */
	public void doChange() {
		countVis();
		prevCursorXPoints = getCursorXPointsPos();
	}

	/**
	 * The row is the click's y divided by the row height plus the top row, clamped to the last
	 * row; with 16 px rows, top row 5 and y 40, that is row 7. The +1 on x makes a click at x 21
	 * over 7 px characters return column 3.
	 */
	protected void doMouseButtonChange() {
		super.doMouseButtonChange();

		Point mousePoint = getMousePoint();
		int topRow = Math.min(scrollValue.getValue(), breakArray.getSize() - 1);

		int y = mousePoint.getY() / fontUnit.getH();

		cursorY.set(topRow + y);
		
		if (cursorY.getInt(0) >= breakArray.getSize())
			cursorY.set(breakArray.getSize() -1);

		cursorX.set( getRawFit ( getLine(cursorY.getInt(0)), mousePoint.getX() + 1 ));
		prevCursorXPoints = getCursorXPointsPos();
	
		needPaint();
		needKeyFocus();
	}

	/**
	 * Swaps the measurements, then re-wraps, because character widths decide the row breaks.
	 */
	public void setFont(Font f) {
		this.font = f;
		fontMetrics = Win.getScreenFontMetrics(f);
		fontUnit = Win.getScreenFontUnit(f);

		countVis();
		
		needPaint();
	}
	
	/**
	 * Enabling uppercases the existing text once; disabling leaves the text as it is.
	 */
	public void setCapital(boolean state) {
		if (state==isCapital) return;
		isCapital = state;
		if (isCapital) {
			String s = getParamString();
			StringUtil util = new StringUtil(s);
			util.toUpperCase();
			param.set(util.toString());
		}
	}

	public void setFCapital(boolean state) {
		if (state==isFCapital) return;
		isFCapital = state;
		if (isFCapital) {
			String s = getParamString();
			StringUtil util = new StringUtil(s);
			util.toFirstCapital();
			param.set(util.toString());
		}
	}
	
	
	/**
	 * Puts the text between anchor and cursor on the system clipboard as a plain string; does
	 * nothing without a selection.
	 */
	private void copyToClipboard() {
		if (selectionBeg == -1)
			return;

		if (breakArray == null) {
			cursorAbsPos = 0;
		} else {
			cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
		}
		
		int selBeg = Math.min(selectionBeg, cursorAbsPos);
		int selEnd = Math.max(selectionBeg, cursorAbsPos);

		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		
		StringBuffer sb = new StringBuffer(getParamString().substring(selBeg, selEnd));
		StringSelection trans = new StringSelection(sb.toString());
		
		clip.setContents(trans, null);
	}	
		
	private void copyFromClipboard() {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		
		Transferable trans = clip.getContents(null);
		String txt = "";
		if (trans != null) {
			
			try {
				// Non-text contents or a read error leave txt empty, so the selection is still
				// removed but nothing is inserted.
				txt = (String) trans.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException e) {
			} catch (IOException e) {
			}

			
		
			
			deleteSelection();
			
			String s = getParamString();
			
			int len = txt.length();
						
			// Truncates to the remaining room: with a limit of 100, 95 characters present and 20
			// on the clipboard, 5 are inserted.
			if (maxStringLen != -1)
				len = Math.min(len, maxStringLen - s.length());
			
			if (breakArray == null) {
				cursorAbsPos = 0;
			} else {
				cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);				
			}
			
			s = s.substring(0, cursorAbsPos) + txt.substring(0, len) + s.substring(cursorAbsPos);
			
			cursorAbsPos += len;
			
			checkCursorBounds(cursorAbsPos);		
			
			param.set(s); 
				
		}
	}
	
	/**
	 * Derives the offset lazily when no pending value is stored.
	 */
	public int getCursorAbsPos() {
		if (cursorAbsPos == -1)
			cursorAbsPos = breakArray.getInt(cursorY.getInt(0)) + cursorX.getInt(0);
		
		return cursorAbsPos;
	}


	/**
	 * Sets cursorX/cursorY at once and also leaves the offset pending, so the next countVis
	 * reapplies it against fresh rows.
	 */
	public void setCursorAtAbsPos(int newPos) {
		int slen = getParamString().length();
		if (newPos > slen)
			newPos = slen;

		cursorAbsPos = newPos;
		checkCursorBounds(cursorAbsPos);


		needPaint();

	}

	public void setNoEnters(boolean state) {
		noenters = state;
	}
	public Param getCursorX() { return cursorX; }
	public Param getCursorY() { return cursorY; }
	public Rectangle getAbsoluteRectangle() {
		return super.getAbsoluteRectangle(); 
	}
	
	

	/**
	 * Moves up by one screen of rows, stopping at row 0 (row 25 with visRows 10 goes to 15; row 4
	 * goes to 0). The column is clamped to the target row's length, and adjustCursor then
	 * re-derives it from the remembered pixel offset.
	 */
	public void keyPageUp() {
		int newy = Math.max(cursorY.getInt() - visRows, 0);
		int newx = Math.min(cursorX.getInt(), getLineXCharCount(newy));

		cursorY.set(newy);
		cursorX.set(newx);

		cursorAbsPos = breakArray.getInt(newy) + newx;

		adjustCursor();
		
		needPaint();
	}

	public void keyPageDown() {

		int newy = Math.min(cursorY.getInt() + visRows, breakArray.getSize() - 1);
		int newx = Math.min(cursorX.getInt(), getLineXCharCount(newy));
				
		cursorY.set(newy);
		cursorX.set(newx);

		cursorAbsPos = breakArray.getInt(newy) + newx;
		
		adjustCursor();
		
		needPaint();
	}

	/**
	 * Moves to the start of the previous word within the current row only, working from the
	 * cursorAbsPos field. In "foo  bar" at row start 0, offset 7 steps to 6, scans back to the
	 * space at 4, and ends at 5. Offset 5 skips the spaces to 2, runs past the row start, and is
	 * clamped to 0.
	 */
	public void keyCtrlLeft() {
		int limit = breakArray.getInt(cursorY.getInt(0));

		cursorAbsPos = Math.max(cursorAbsPos - 1, 0);
		if (cursorAbsPos > limit) {

			int i = cursorAbsPos;
			while (i > limit && Character.isWhitespace(getParamString().charAt(i))) {
				i--;
			}

			while (i >= limit) {

				if (Character.isWhitespace(getParamString().charAt(i))) {
					++i;
					break;
				}

				i--;

			}

			if (i < limit)
				i = limit;
			
			cursorAbsPos = i;
		}

		checkCursorBounds(cursorAbsPos);
		
		needPaint();
	}

	/**
	 * Limit is the row's break character, or the text end on the final row; standing at the limit
	 * first steps into the next row. The method skips word characters, then whitespace: in "foo
	 * bar" from 0 it stops at 5.
	 */
	public void keyCtrlRight() {
		int lasty = cursorY.getInt(0) + 1;
		int limit;
		
		if (lasty >= breakArray.getSize()) {
			limit = getParamString().length();
		} else {
			limit = breakArray.getInt(lasty) - 1;
		}

		if (cursorAbsPos == limit)
			cursorAbsPos++;

		cursorAbsPos = Math.min(cursorAbsPos, getParamString().length());



		int i = cursorAbsPos;

		while (i < limit && !Character.isWhitespace(getParamString().charAt(i))) {
			i++;
		}


		while (i < limit && Character.isWhitespace(getParamString().charAt(i))) {
			i++;
		}

		cursorAbsPos = i;
		checkCursorBounds(cursorAbsPos);
		
		needPaint();
	}
	
	/**
	 * Deletes the current row with its break character, or clears all text when there is only one
	 * row. The cursor offset is set to the row start before param.set, so relayout places it
	 * there.
	 */
	public void keyCtrlY() {
		if (readOnly)
			return;
		if (breakArray.getSize() == 1) {
			param.set(new String(""));
			cursorX.set(0);
			cursorY.set(0);
			cursorAbsPos = 0; 
		} else {
			int y = cursorY.getInt(0);
			int from = breakArray.getInt(y);
			int to;
			String s = getParamString();
			
			if (y < breakArray.getSize() - 1) {
				to = breakArray.getInt(y+1);
			} else {
				to = s.length();
			}
			s = s.substring(0, from) + s.substring(to);			
			
			recountBreakArray();
			
			cursorX.set(0);
			// When the removed row was the last one, the cursor moves up a row.
			if (y == breakArray.getSize())
				y--;
			cursorY.set(y);
			cursorAbsPos = breakArray.getInt(y);
			
			param.set(s);
			
		}
		selectionBeg = -1;				
		
		needPaint();
	}
	
public void setGrowing() {
		
		this.growingMode = true;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public void setGrowListener(GrowListener growListener) {
		this.growListener = growListener;		
	}
	
	/**
	 * Line-number dialog whose result is -1 unless Ok was pressed.
	 */
	public class GoToWindow extends ClosableWindow {

		Param input = new Param(new Integer(0));
		boolean ok = false;
		
		public GoToWindow() {
			super("editorGoTo");
			
			SerialPanel panel = new SerialPanel(SerialPanel.HORIZ);
			panel.add(new IntegerEdit(input));
			panel.add(new Button( new Action( new MethodProc(this,"ok"),true,"Ok")));			
			
			setTitle("Skocz do linii");
			frame.setChild(panel);		
			
		}		
		
		public void ok() {
			ok = true;
			super._runClose();
		}

		public int getResult() {
			if (ok == false)
				return -1;
			return input.getInt(0);
			
		}		
		
	}
	
	/**
	 * The entered number is a 1-based row: 5 selects row 4, numbers past the end select the last
	 * row, and 0 or a cancel (giving -2) changes nothing. The result is read as soon as runCenter
	 * returns.
	 */
	public void typeControlG() {
		
				
		GoToWindow gw = new GoToWindow();
		gw.runCenter(Window.getModalParentFromWindow(parent), parent);
		
		needKeyFocus();
		
		int res = gw.getResult()-1;
		if (res >= breakArray.getSize()) {
			res = breakArray.getSize()-1;
		}
		if (res < 0) return;
		
		cursorY.set(res);
		cursorX.set(0);
		cursorAbsPos = breakArray.getInt(res);
		
		adjustCursor();
		
		needPaint();
				
	}
	
	/**
	 * Search dialog prefilled with the previous search text; its result is "" unless Ok was
	 * pressed.
	 */
	public class FindWindow extends ClosableWindow {

		Param input;
		boolean ok;
		
		public FindWindow() {
			super("editorGoTo");
			input = new Param(new String(findText));
			ok = false;			
			SerialPanel panel = new SerialPanel(SerialPanel.HORIZ);
			panel.setGap(new Dimension(9,9));
			
			panel.add(new Label("Podaj fraz\u0119 do wyszukania:"));
			panel.add(new StringEdit(input,30,15));
			panel.add(new Button( new Action( new MethodProc(this,"ok"),true,"Ok")));			
			
			setTitle("Znajd\u017a");
			frame.setChild(panel);		
			
		}		
		
		public void ok() {
			ok = true;
			super._runClose();
		}

		public String getResult() {
			if (ok == false)
				return "";
			return input.getString("");
			
		}		
		
	}

	public void typeControlF(boolean next) {

		// F3 (next = true) reuses the last text and opens the dialog only when none is stored.
		if ((next == false) || findText.isEmpty()) {
			FindWindow fw = new FindWindow();
			fw.runCenter(Window.getModalParentFromWindow(parent), parent);
			
			needKeyFocus();
			
			findText = fw.getResult();
		}
		 
		String find = findText;
		if (findText.equalsIgnoreCase(""))
			return;
		
		String code = innerParam.getString();
		// Upper-casing both sides makes the search case-insensitive; String.indexOf treats a
		// negative start as 0, so a cursorAbsPos of -1 searches from the top.
		code = code.toUpperCase();
		find = findText.toUpperCase();
		int founded = code.indexOf(find,cursorAbsPos);
		
		
		if (founded == -1){ 
			MessageWindow mw = new MessageWindow("B\u0142\u0105d","Nie znaleziono okre\u015blonego zapytania",MessageWindow.STYLE_OK);
			mw.runCenter(Window.getModalParentFromWindow(parent), parent);
			needKeyFocus();
			return;
		}
		
		// Counts the newlines before the match and uses that count as the row index into
		// breakArray.
		String beforeFounded = code.substring(0,founded);
		int lc = 0;
		for (int i=0;beforeFounded.indexOf('\n',i)!=-1;i=beforeFounded.indexOf('\n',i)+1)
			lc++;
		int lineEnd = code.indexOf('\n',breakArray.getInt(lc));
		// the last line has no trailing newline
		if (lineEnd == -1)
			lineEnd = code.length();
		code = code.substring (breakArray.getInt(lc), lineEnd);
		
		int col = 0;
		if (cursorY.getInt() == lc) {
			col = code.indexOf(find, cursorX.getInt()+1);
		}
		else col = code.indexOf(find);		
		
		
		cursorY.set(lc);
		cursorX.set(col + find.length());
		
		// Selects the match: the anchor goes at its start and the cursor after it.
		// checkCursorBounds recomputes the row and column from that absolute end, which is also
		// where the next F3 search starts.
		selectionBeg = founded;
		cursorAbsPos = founded + find.length();
		checkCursorBounds(cursorAbsPos);

		adjustScrollTop2Cursor();
		
		needPaint();

	}
	
	/**
	 * Anchors at offset 0 and puts the cursor at the end of the final row, selecting everything.
	 */
	public void typeControlA() {

		selectionBeg = 0;
		cursorY.set(breakArray.getSize()-1);
		keyEnd();
		
		adjustScrollTop2Cursor();	
		
		needPaint();
	}
	
}
