/*
 * A word-wrapping, multi-line text editor canvas for the string held in param: it splits the text
 * into rows, paints them with a selection highlight and a blinking cursor, and edits the text from
 * keys, mouse clicks and the AWT system clipboard. breakArray holds the start offset of each row,
 * and the cursor is kept as a row (cursorY) and a column within that row (cursorX), with
 * cursorAbsPos as the matching offset into the whole text, -1 meaning it must be recomputed.
 * Editing methods store the new text with param.set and leave the wanted offset in cursorAbsPos.
 * countVis, run from doChange (registered as param's change procedure in doRootSet), then rewraps
 * the text and turns that offset back into a row and column. doRootSet must run before the cursor
 * timer exists, and doRootRemove undoes its registrations.
 */
package qline.win.bricks;

public class DescStringEditBody extends qline.scm.Canvas {

	private qline.scm.Font font = qline.win.Win.DEFAULT_FONT;
	private qline.scm.FontMetrics fontMetrics =	qline.win.Win.DEFAULT_FONT_METRICS;
	private qline.scm.Dimension fontUnit =qline.win.Win.DEFAULT_UNIT;

	private qline.scm.Color textColor = qline.win.Win.WINDOW_TEXT_COLOR;
	private qline.scm.Color backgroundColor = qline.win.Win.WINDOW_AREA_COLOR;

	private qline.scm.Color markAreaColor = qline.win.Win.MARK_AREA_COLOR;
	private qline.scm.Color markTextColor = qline.win.Win.MARK_TEXT_COLOR;

	/**
	 * Width and height in character units; the constructor multiplies them by fontUnit, and in
	 * growing mode prefHeight is replaced by the row count.
	 */
	private int prefWidth;
	private int prefHeight;
	private int maxStringLen;
	private qline.basics.Param param;
	/**
	 * Pixel width available for wrapping, taken from the canvas width in countVis; while it is 0,
	 * recountBreakArray yields a single row.
	 */
	private int visPoint;
	/**
	 * Number of whole rows that fit in the canvas height.
	 */
	private int visRows;
	/**
	 * Pixel x of the cursor, remembered so that up, down and page moves keep roughly the same
	 * horizontal position across rows of different lengths.
	 */
	private int prevCursorXPoints;
	/**
	 * Index of the top visible row; countVis also gives it the total row count and the visible row
	 * count.
	 */
	private qline.basics.Value scrollValue;
	private qline.basics.Param cursorX;
	private qline.basics.Param cursorY;
    /**
     * Absolute offset of the cursor in the text; -1 means stale, and readers rebuild it from the
     * row start in breakArray plus cursorX.
     */
    private int cursorAbsPos;
	private boolean readOnly;
	private boolean noenters = false;
	/**
	 * Absolute offset of the selection anchor, or -1 for no selection; the other end of the
	 * selection is always the cursor.
	 */
	private int selectionBeg;

	private boolean growingMode = false;
	/**
	 * Minimum height in pixels for growing mode, compared against row count times font height.
	 */
	private int minHeight = -1;
	protected qline.browser.GrowListener growListener = null;
	
	private final static long CURSOR_RATE = 500;
	private qline.scm.Timer cursorTimer;
	private Runnable cursorProc =new qline.basics.MethodProc(this,"doCursor");
	private boolean cursorVisible;
	private Runnable changeProc =new qline.basics.MethodProc(this,"doChange");
	private Runnable scrollProc =new qline.basics.MethodProc(this,"doScroll");
	/**
	 * Start offsets of the wrapped rows, first entry 0; null until the first recount.
	 */
	private qline.basics.Array breakArray;

	private boolean isCapital = false;
	/**
	 * Current text; every offset in breakArray, cursorAbsPos and selectionBeg indexes into this
	 * string.
	 */
	public String getParamString(){return param.getString("");}

	private boolean isFCapital = false;

	/**
	 * Preferred pixel size is columns times unit width plus 2 by rows times unit height; with a
	 * 7x14 unit, 20 columns and 3 rows give 142x42.
	 */
	public DescStringEditBody(qline.basics.Value scrollValue, qline.basics.Param param, int maxStringLen, int prefWidth, int prefHeight){
		setPrefSize(new qline.scm.Dimension(fontUnit.getW()*prefWidth+2,fontUnit.getH()*prefHeight));
		cursorX = new qline.basics.Param();
		cursorY = new qline.basics.Param();
		readOnly = false;
		isCapital = false;
		isFCapital = false;
		prevCursorXPoints = 0;
		visPoint = 0;
		this.prefWidth = prefWidth;
		this.prefHeight = prefHeight;
		this.param = param;
		this.scrollValue = scrollValue;
		this.maxStringLen = maxStringLen;
		// Leaves cursorAbsPos at -1 so the first countVis derives it from row 0, column 0.
		resetCursor();
		setFocusTraversable(true);
	}

	private void resetCursor(){
		cursorAbsPos = -1;
		cursorX.set(0);
		cursorY.set(0);
		selectionBeg = -1;
	}
	
	

	/**
	 * Only space and newline count here, unlike the word jumps below, which use
	 * Character.isWhitespace.
	 */
	private boolean isWhiteChar (char c){
		if ((c == ' ') || (c == '\n')) return true;
		return false;
	}

	/**
	 * A new size changes the wrap width and visible row count, so the text is rewrapped.
	 */
	public void doResize(){ super.doResize(); countVis();}

	public void setReadOnly(boolean s){readOnly=s;}

	public void setIsFocusTraversable(boolean s){setFocusTraversable(s);}
	
	private void countVis(){
		// Before the first wrap the offset is forced to 0, which also skips the next line's lookup
		// into a null breakArray.
		if (breakArray == null) cursorAbsPos = 0;
		// The offset is taken from the old row starts before rewrapping, so the cursor keeps its
		// place in the text.
		if (cursorAbsPos == -1) cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
		visPoint = getSize().getW();
		visRows = getSize().getH() / fontUnit.getH();

		// In growing mode the height follows the row count; a new preferred size and a
		// notification are sent only when the count changed or the rows are shorter than
		// minHeight. With 3 rows, font height 14 and minHeight 60, 42 is below 60, so the height
		// becomes 60.
		if (growingMode) {
			// Starts at -1 so the first wrap always counts as a change.
			int staryRozmiar = -1;
			final int fontH = fontUnit.getH();
			if (breakArray != null) {
				staryRozmiar = breakArray.getSize();
			}
			recountBreakArray();
			final int nowyRozmiar = breakArray.getSize();
			if (staryRozmiar != nowyRozmiar || fontH*nowyRozmiar < minHeight) {
				prefHeight = nowyRozmiar;
				final int h = Math.max(minHeight, fontH*prefHeight);
				setPrefSize(new qline.scm.Dimension(fontUnit.getW()*prefWidth+2,h));
				if (growListener != null) growListener.growNotify(h);
			}
		} else {
			recountBreakArray();
			// Clamped to the last row so a top row left over from longer text cannot point past
			// the end.
			final int topRow = Math.min(scrollValue.getValue(),breakArray.getSize()-1);
			scrollValue.setValueParams(breakArray.getSize(), visRows, topRow);
		}
		// Maps the offset onto the new rows, clamping it to the text length.
		checkCursorBounds(cursorAbsPos);
		adjustScrollTop2Cursor();
		// Marked stale again so later readers recompute it from row and column.
		cursorAbsPos = -1;
	}

	/**
	 * Returns how many leading characters have a total width strictly below pixelWidth, or the
	 * whole length if they all do; the width of a character is added only after it is counted, so
	 * prevCount undoes the last step. With 10-pixel characters, a limit of 12 returns 2 but a
	 * limit of 10 returns 1, which is why callers pass a pixel x plus 1.
	 */
	private int getRawFit(String s, int pixelWidth){
		int slen = s.length();
        int prevCount = 0;
		int charCount=0;
		int pixw = 0;
		for ( ; (pixw < pixelWidth) && (charCount < slen);
                charCount ++, pixw += fontMetrics.getWidth(s.charAt(charCount-1))) {
            prevCount = charCount;
		}
		if (pixw >= pixelWidth) charCount = prevCount;
		return charCount;
	}

	/**
	 * Rebuilds breakArray from the current text and visPoint and asks for a repaint.
	 */
	private void recountBreakArray() {
		String s = getParamString();
		breakArray =new qline.basics.Array();
		
		breakArray.add(0);
		int linestart = 0;
		int breaker = -1;
		if (visPoint == 0) return;
		// Widths are measured with newlines shown as the same marker character that paint draws at
		// row ends.
		String repls = s.replace('\n', '\u00AB');
		int pointWidth = fontMetrics.getWidth(repls);
		int retPos = s.indexOf('\n',linestart);
		// Keeps breaking while the remaining text is wider than a row or still contains a newline.
		while ((visPoint < pointWidth) || (retPos != -1)) {
			// A newline whose preceding text fits ends the row, and the next row starts just after
			// it.
			if ((retPos != -1) && (fontMetrics.getWidth(s.substring(linestart,retPos)) < visPoint)){
				breaker = retPos + 1;
			} else {
				// Otherwise the row takes as many characters as fit, breaks before a space or
				// newline that follows them, else just after the last space inside them, else hard
				// at the fitting count. With 10-pixel characters, width 50 and "ab cdef", four
				// characters fit, so the row breaks after the space at offset 3, giving starts [0,
				// 3].
				final int rawfit = getRawFit(s.substring(linestart), visPoint);
				String tmps = s.substring(linestart, linestart+rawfit);
				if (isWhiteChar (s.charAt(linestart+rawfit)))breaker = linestart + rawfit;
				else {
					int whitepos = tmps.lastIndexOf(' ');
					if (whitepos != -1)	breaker = linestart + whitepos + 1;
					else breaker = linestart + rawfit;
					if (breaker== linestart) breaker = linestart + rawfit;
				}
			}
			// Forces at least one character per row so the loop ends even when nothing fits.
			if (breaker <= linestart) breaker = linestart + 1;
			breakArray.add(breaker);
			linestart = breaker ;
			pointWidth = fontMetrics.getWidth(repls.substring(linestart));
			retPos = s.indexOf('\n',linestart);
		}
		needPaint();
	}

	/**
	 * Column count of a row: one less than the distance to the next row start, so the end column
	 * sits before the character that ends the row; the last row runs to the end of the text. With
	 * starts [0, 3] and "ab cdef", row 0 gives 2 and row 1 gives 4. Rows out of range give -1.
	 */
	private int getLineXCharCount(int line) {
		if (line >= breakArray.getSize()) return -1;
		if (line <0) return -1;
		final int start = breakArray.getInt(line);
		final String s = getParamString();
		final int slen = s.length();
		if (line == breakArray.getSize() - 1) return slen - start;
		final int  next = breakArray.getInt(line+1);
		return next - start - 1;
	}

	/**
	 * Pixel width of the cursor's row text before the cursor column.
	 */
	private int getCursorXPointsPos(){
		String s = getParamString();
		final int ofset =breakArray.getInt(cursorY.getInt(0));
		s = s.substring(ofset, ofset+cursorX.getInt(0));
		return fontMetrics.getWidth(s);
	}

	/**
	 * Text of a row without its ending character, or "" for a row out of range.
	 */
	private String getLine(int y){
		final int len = getLineXCharCount(y);
		if (y < 0 || y >= breakArray.getSize()) return "";
		final int ofs = breakArray.getInt(y);
		String s = getParamString();
		s = s.substring(ofs, ofs+len);
		return s;
	}

	/**
	 * When the row ends in a newline, the marker is appended so a column at the marker can still
	 * be measured; the bar is one pixel wide, with one pixel left free above and below.
	 */
	private void paintCursor(qline.scm.Graphics g, String line, boolean enterEnd){
		if (!cursorVisible) return;
		final int topRow = scrollValue.getValue();
		if (enterEnd) line = line+"\u00AB";
		g.setColor(textColor);
		final int curPointX = fontMetrics.getWidth(line.substring(0,cursorX.getInt(0)));
		final int curPointY = fontUnit.getH()*(cursorY.getInt(0)-topRow)+1;
		g.fillRect(curPointX, curPointY, 1, fontUnit.getH()-2);
	}

	public void paint(qline.scm.Graphics g){

		super.paint(g);
		g.setFont(font);

		g.setColor(backgroundColor);
		// A focused editor mixes the background with the focus area color.
		if (hasKeyFocus()) {
			g.setColor(backgroundColor.mixWith(qline.win.Win.CONTROL_FOCUSED_AREA_COLOR(), qline.win.Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
		}
		g.fillRect(0,0,getSize().getW(), getSize().getH());

		// The offset is refreshed on every paint so the selection range matches the current
		// cursor.
		if (breakArray == null) {
			cursorAbsPos = 0;
		} else {
			cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
		}
		// The selection runs between anchor and cursor in either order; with no anchor both ends
		// become -1, so no row's selection test passes.
		int selBeg = Math.min(selectionBeg, cursorAbsPos);
		int selEnd = Math.max(selectionBeg, cursorAbsPos);
		if (selBeg == -1) selEnd = -1;

		final String s = getParamString();
		// Empty text or no width yet: only the cursor is painted, at the top left.
		if (visPoint == 0 || s.length() == 0){
			paintCursor(g, "", false);
		} else {

			final int h = fontUnit.getH();
			final int topRow = scrollValue.getValue();
			for (int i = topRow; i< breakArray.getSize(); ++i) {
				boolean enterEnd = false;
				int lineBegPos = breakArray.getInt(i);
				int lineEndPos = (i < breakArray.getSize() - 1)? breakArray.getInt(i+1): s.length();
                     
				// A trailing newline is left out of the drawn text and shown instead as a light
				// red marker after it.
				if  ((lineEndPos > lineBegPos) && (s.charAt(lineEndPos-1) == '\n')) {
                    
					enterEnd = true;
					--lineEndPos;
				}
				final String tmps = s.substring(lineBegPos, lineEndPos);
				final int ybase = fontMetrics.getMaxAscent()+h*(i-topRow);
				// A row touching the selection is drawn in three parts: text before it in the text
				// color, text after it, and the selected part in markTextColor over a
				// markAreaColor box.
				if  ((selBeg < lineEndPos) && (selEnd > lineBegPos)) {//rysuj zaznaczenie
					final int beg = Math.max(selBeg, lineBegPos);
					final int end = Math.min(selEnd, lineEndPos);
					final int y = (i-topRow)*h;
					final int x = fontMetrics.getWidth(s.substring(lineBegPos, beg));
					final int w = fontMetrics.getWidth(s.substring(beg, end));
					g.setColor(markAreaColor);
					g.fillRect(x, y, w, h);
					g.setColor(textColor);
					g.drawString(s.substring(lineBegPos, beg), 0, ybase);
					if (end!=lineEndPos) g.drawString(s.substring(end, lineEndPos), x+w, ybase);
					g.setColor(markTextColor);
					g.drawString(s.substring(beg, end), x, ybase);
				} else {//bez zaznaczenia
					g.setColor(textColor);
					g.drawString(tmps, 0, ybase);
				}
				if (enterEnd) {
					final int xEnter = fontMetrics.getWidth(tmps);
					g.setColor(qline.scm.Color.LIGHT_RED);
					g.drawString("\u00AB", xEnter, ybase);
					g.setColor(textColor);
				}
				// The cursor is painted only on its own row, and only when that row is at or below
				// the top row.
				if (cursorY.getInt(0) == i) paintCursor(g, tmps, enterEnd);
			}
		}
	}

	public qline.scm.Color getBackgroundColor()	{return backgroundColor;}
	public void setBackgroundColor(qline.scm.Color c) { backgroundColor = c; needPaint();}
	public qline.scm.Color getTextColor() { return textColor; }
	public void setTextColor(qline.scm.Color c) {textColor = c; needPaint();}
	/**
	 * Repaints only when visibility actually changes.
	 */
	private void setCursorVisible(boolean v) {
		if (cursorVisible == v) return;
		cursorVisible = v;
		needPaint();
	}
	/**
	 * Timer callback; each tick flips the cursor between shown and hidden.
	 */
	public void doCursor(){ setCursorVisible (!cursorVisible);}
	private void showCursor(){runCursor();}
	/**
	 * Shows the cursor at once and restarts the timer, so the cursor stays visible while keys are
	 * pressed; before doRootSet there is no timer.
	 */
	private void runCursor(){
		setCursorVisible(true);
		if (cursorTimer != null) cursorTimer.execute(CURSOR_RATE, CURSOR_RATE);
	}
	private void stopCursor(){ if (cursorTimer != null) cursorTimer.stop(); setCursorVisible(false);}

	/**
	 * Scrolls the least amount that brings the cursor row into view. With 5 visible rows, top row
	 * 0 and cursor row 7, the top becomes 7-5+1=3, showing rows 3 to 7.
	 */
	public void adjustScrollTop2Cursor() {
		final int topRow = scrollValue.getValue();
		if (cursorY.getInt(0) < topRow) scrollValue.setValue(cursorY.getInt(0));
		else if (topRow+visRows <= cursorY.getInt(0)) scrollValue.setValue(cursorY.getInt(0)-visRows+1);

	}

	/**
	 * Picks the column on the cursor row nearest the remembered pixel x, adding 1 because
	 * getRawFit needs a strictly smaller total width.
	 */
	private void adjustCursorX() {
		getLineXCharCount(cursorY.getInt(0));
		cursorX.set(getRawFit(getLine(cursorY.getInt(0)), prevCursorXPoints+1));
	}

	private void adjustCursor() {
		adjustScrollTop2Cursor();
		adjustCursorX();
	}

	/**
	 * The row is the one before the first start greater than the offset, and offsets past every
	 * start fall in the last row. With starts [0, 3], offset 2 maps to row 0 and offset 3 to row
	 * 1, so an offset on a break shows at the start of the lower row.
	 */
	private int getLineNo(int abspos){
		int lineNo = -1;
		for (int i = 0; i < breakArray.getSize() && lineNo == -1; i++){
			if (breakArray.getInt(i) > abspos) lineNo = i - 1;
		}
		if (lineNo == -1)lineNo = breakArray.getSize()-1;
		return lineNo;
	}

	/**
	 * Clamps the offset down to the text length, then stores it as row and column.
	 */
	private void checkCursorBounds(int absPos){
		final int slen = getParamString().length();
		if (absPos > slen) absPos = slen;
		cursorY.set(getLineNo(absPos));
		cursorX.set(absPos - breakArray.getInt(cursorY.getInt(0)));
	}

	public void doScroll(){ needPaint();}

	/**
	 * Stops at the first row; the column comes from prevCursorXPoints, which is not updated here,
	 * so repeated vertical moves keep the original x.
	 */
	public void keyUp(){
		if (cursorY.getInt(0) == 0) return;
		cursorY.set(cursorY.getInt(0)-1);
		adjustCursor();
		needPaint();
	}

	public void keyDown(){ 
		if (cursorY.getInt(0) == breakArray.getSize()-1) return;
		cursorY.set(cursorY.getInt(0)+1);
		adjustCursor();
		needPaint();
	}

	/**
	 * At column 0 the cursor moves to the end column of the previous row, and the remembered x is
	 * taken from the new position.
	 */
	public void keyLeft() {
		int curX = cursorX.getInt(0);
		int curY = cursorY.getInt(0);
		if (curX==0) {
			if (curY==0) return;
			--curY;
			curX = getLineXCharCount(curY);
		} else --curX;

		cursorX.set(curX);
		cursorY.set(curY);
		adjustScrollTop2Cursor();
		prevCursorXPoints = getCursorXPointsPos();
		needPaint();
	}

	/**
	 * At the end column the cursor moves to column 0 of the next row, so the character that ends a
	 * row is skipped as a stop.
	 */
	public void keyRight() {
		int curX = cursorX.getInt(0);
		int curY = cursorY.getInt(0);
		final int linelen = getLineXCharCount(cursorY.getInt(0));
		if (curX == linelen) {
			if (curY==breakArray.getSize()-1) return;
			++curY;
			curX = 0;
		} else ++curX;
		cursorX.set(curX);
		cursorY.set(curY);
		adjustScrollTop2Cursor();
		prevCursorXPoints = getCursorXPointsPos();
		needPaint();
	}
	/**
	 * With a selection, Delete removes the selection only; otherwise it removes the character
	 * after the cursor, which keeps the same offset once the change handler runs.
	 */
	public void keyDelete() {
		if (readOnly) return;
		if (selectionBeg !=  -1) {
			deleteSelection();
			return;
		}
		String s = getParamString();
	    cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
		if (cursorAbsPos == s.length()) return;
		s = s.substring(0, cursorAbsPos)+s.substring(cursorAbsPos+1);
		param.set(s);       
	}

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
		cursorY.set(breakArray.getSize()-1);
		cursorX.set(getLineXCharCount(cursorY.getInt(0)));
		adjustScrollTop2Cursor();
		prevCursorXPoints = getCursorXPointsPos();
		needPaint();
	}

	/**
	 * At column 0 of a lower row this removes the character that ends the previous row;
	 * cursorAbsPos is set to the removed position, where the cursor lands after the change.
	 */
	public void keyBackSpace() {
		if (readOnly) return;
		if (selectionBeg !=  -1) {
			deleteSelection();
			return;
		}
		if ((cursorX.getInt(0) == 0) && (cursorY.getInt(0) == 0)) return;
		String s = getParamString();
		cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0)-1;
		s = s.substring(0, cursorAbsPos)+s.substring(cursorAbsPos+1);
		param.set(s);
	}

    @Override
    public void keyType(char keyChar) {
    	if (readOnly) return;
    	super.keyType(keyChar);
        if (isCapital) keyChar = Character.toUpperCase(keyChar);
        showCursor();
        if (keyChar < ' ') return;
        if (keyChar == 127) return;
        // Typing replaces the selection; the selection is removed even when the length limit then
        // drops the character.
        deleteSelection();
        String s = getParamString();
        // A maxStringLen of -1 means no limit; a full text ignores the key.
        if ((maxStringLen != -1) && (maxStringLen == s.length())) return;
        // Before the first layout the rows are built here so the offset lookup has row 0.
        if (breakArray == null) recountBreakArray();
        cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
        s = s.substring(0, cursorAbsPos)+keyChar+s.substring(cursorAbsPos);
        // With first-capital mode on, the whole text is passed through toFirstCapital after each
        // insert.
        if (isFCapital){
            qline.basics.StringUtil utl = new qline.basics.StringUtil(s);
            utl.toFirstCapital();
            s = utl.toString();
        }
        cursorAbsPos = cursorAbsPos + 1;
        param.set(s);
	}

    /**
     * With noenters set, Enter moves focus forward, even when read-only; otherwise it inserts a
     * newline like an ordinary character.
     */
    public void keyEnter() {
    	if (noenters) { traversFocusForward(); return; }
    	if (readOnly) return;
    	showCursor();
        deleteSelection();
        String s = getParamString();
        if ((maxStringLen != -1) && (maxStringLen == s.length())) return;
        cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
        s = s.substring(0, cursorAbsPos)+'\n'+s.substring(cursorAbsPos);
        cursorAbsPos = cursorAbsPos + 1;
        param.set(s);
    }

	/**
	 * ms drops the Shift bit so Shift plus a navigation key still moves the cursor, while Delete,
	 * Backspace and Enter fire only with no modifier at all.
	 */
	public void keyPress(int keyCode) {        

		super.keyPress(keyCode);

		showCursor();
		final int m = getKeyModifiers();
		final int ms = m & (~qline.scm.Input.SHIFT_MASK);
		final boolean sel = (m & qline.scm.Input.SHIFT_MASK) != 0;
		// navigation keys start or drop the selection depending on the shift modifier
		switch (keyCode){
		case qline.scm.Input.VK_END:
		case qline.scm.Input.VK_HOME:
		case qline.scm.Input.VK_LEFT:
		case qline.scm.Input.VK_UP:
		case qline.scm.Input.VK_RIGHT:
		case qline.scm.Input.VK_DOWN: {
            // Shift without an anchor pins the anchor at the cursor before it moves; a move
            // without Shift drops the selection. The page keys are not listed, so they neither
            // start nor drop a selection.
            if ((sel) && (selectionBeg == -1)){
            	if (breakArray == null) {
            		cursorAbsPos = 0;
            	} else {
            		cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
            	}
                selectionBeg = cursorAbsPos;
                       
            } else if (!sel) selectionBeg = -1;
			break;
		}
		}
		// Only the first matching key and modifier pair runs: Ctrl+C or Ctrl+Insert copy, Ctrl+X
		// or Shift+Delete cut, Ctrl+V or Shift+Insert paste.
		if ((keyCode == qline.scm.Input.VK_UP)
				&& (ms == 0)) keyUp();
		else if ((keyCode == qline.scm.Input.VK_DOWN)
				&& (ms == 0)) keyDown();
		else if ((keyCode == qline.scm.Input.VK_LEFT)
				&& (ms == 0)) keyLeft();
		else if ((keyCode == qline.scm.Input.VK_RIGHT)
				&& (ms == 0)) keyRight();
		else if ((keyCode == qline.scm.Input.VK_DELETE)
				&& (m == 0)) keyDelete();
		else if ((keyCode == qline.scm.Input.VK_BACK_SPACE)
				&& (m == 0)) keyBackSpace();
		else if ((keyCode == qline.scm.Input.VK_ENTER)
				&& (m == 0)) keyEnter();
		else if ((keyCode == qline.scm.Input.VK_HOME)
				&& (ms == 0)) keyHome();
		else if ((keyCode == qline.scm.Input.VK_END)
				&& (ms == 0)) keyEnd();
		else if ((keyCode == qline.scm.Input.VK_PAGE_UP)
				&& (ms == 0)) keyPageUp();
		else if ((keyCode == qline.scm.Input.VK_PAGE_DOWN)
				&& (ms == 0)) keyPageDown();
		else if ((keyCode == qline.scm.Input.VK_HOME)
				&& (ms == qline.scm.Input.CTRL_MASK)) keyCtrlHome();
		else if ((keyCode == qline.scm.Input.VK_END)
				&& (ms == qline.scm.Input.CTRL_MASK)) keyCtrlEnd();
		else if ((keyCode == qline.scm.Input.VK_LEFT)
				&& (ms == qline.scm.Input.CTRL_MASK)) keyCtrlLeft();
		else if ((keyCode == qline.scm.Input.VK_RIGHT)
				&& (ms == qline.scm.Input.CTRL_MASK)) keyCtrlRight();
		else if ((keyCode == qline.scm.Input.VK_Y)
				&& (ms == qline.scm.Input.CTRL_MASK)) keyCtrlY();
		else if ( ((keyCode == qline.scm.Input.VK_C) || (keyCode == qline.scm.Input.VK_INSERT))
				&& m == qline.scm.Input.CTRL_MASK)
			copyToClipboard();
		else if (((keyCode == qline.scm.Input.VK_X) && (m == qline.scm.Input.CTRL_MASK)) 
				|| ((keyCode == qline.scm.Input.VK_DELETE) && (m == qline.scm.Input.SHIFT_MASK))) {
			// Copying is allowed when read-only; only the deletion needs an editable text.
			copyToClipboard();
			if (!readOnly) deleteSelection();
		} else if (((keyCode == qline.scm.Input.VK_V) && (m == qline.scm.Input.CTRL_MASK) )
				|| ((keyCode == qline.scm.Input.VK_INSERT) && (m == qline.scm.Input.SHIFT_MASK)))
			if (!readOnly) copyFromClipboard();
	}

	/**
	 * Removes the text between anchor and cursor, puts the cursor at the lower end, and clears the
	 * anchor before the new text is stored.
	 */
	private void deleteSelection(){
	    if (selectionBeg ==  -1) return;
	    if (breakArray == null) {
	    	cursorAbsPos = 0;
	    } else {
	    	cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
	    }
	    final int selBeg = Math.min(selectionBeg, cursorAbsPos);
	    final int selEnd = Math.max(selectionBeg, cursorAbsPos);
	    String s = getParamString();
	    s = s.substring(0, selBeg)+s.substring(selEnd);
	    cursorAbsPos = selBeg;
	    checkCursorBounds(cursorAbsPos);
	    selectionBeg =  -1;
	    param.set(s);
	}

	public void doKeyFocusChange() {
    	super.doKeyFocusChange();
    	// The cursor blinks only while the editor has key focus.
    	if (hasKeyFocus()) {
    		runCursor();
    	} else stopCursor();
        needPaint();

	}

	/**
	 * Registers the scroll and text listeners and creates the cursor timer on the root's queue.
	 */
	public void doRootSet() {
    	super.doRootSet();
    	scrollValue.addParamChangeProc(scrollProc);
    	param.addChangeProc(changeProc);
    	cursorTimer= new qline.scm.Timer(getRoot().getProcQueue(),cursorProc);
	}

	/**
	 * Undoes doRootSet and resets the cursor, so a later reattach starts at row 0, column 0.
	 */
	public void doRootRemove() {
    	param.removeChangeProc(changeProc);
    	cursorTimer.stop();
        cursorTimer = null;
    	scrollValue.removeParamChangeProc(scrollProc);
        super.doRootRemove();
        resetCursor();

	}

	/**
	 * Rewraps and places the cursor, then refreshes the remembered pixel x from its new position.
	 */
	public void doChange() {countVis(); prevCursorXPoints = getCursorXPointsPos();}

	/**
	 * The row is the click y divided by the row height plus the top row, clamped to the existing
	 * rows; with height 14, y 30 and top row 2 the row is 4. The column uses x plus 1 for
	 * getRawFit's strict fit.
	 */
	protected void doMouseButtonChange() {
		super.doMouseButtonChange();
		final qline.scm.Point p =getMousePoint();
		final int topRow = Math.min(scrollValue.getValue(),breakArray.getSize()-1);
		final int y = p.getY()/fontUnit.getH();
		cursorY.set(Math.max(0,topRow+y));
		if (cursorY.getInt(0) >= breakArray.getSize()) cursorY.set(breakArray.getSize()-1);
		cursorX.set(Math.max(0,getRawFit(getLine(cursorY.getInt(0)),p.getX()+1)));
		prevCursorXPoints = getCursorXPointsPos();
		needPaint();
		needKeyFocus();
	}

	/**
	 * New metrics change every width, so the text is rewrapped.
	 */
	public void setFont(qline.scm.Font f){
		font = f;
		fontMetrics = qline.win.Win.getScreenFontMetrics(f);
		fontUnit = qline.win.Win.getScreenFontUnit(f);
		countVis();
		needPaint();
	}

    /**
     * Only switching on converts the existing text to upper case; switching off leaves it as is.
     */
    public void setCapital(boolean state){
        if (state == isCapital) return;
        isCapital = state;
        if (isCapital){ 
            String s = getParamString();
            qline.basics.StringUtil util = new qline.basics.StringUtil(s);
            util.toUpperCase();
            param.set(util.toString());
        }
    }

    public void setFCapital(boolean state) {
        if (state == isFCapital) return;
        isFCapital = state;
        if (isFCapital) {
            String s = getParamString();
            qline.basics.StringUtil util = new qline.basics.StringUtil(s);
            util.toFirstCapital();
            param.set(util.toString());
        }
    }

    /**
     * Copies the selected text to the AWT system clipboard; nothing happens without an anchor.
     */
    private void copyToClipboard() {
        if (selectionBeg ==  -1) return;
        if (breakArray == null) {
        	cursorAbsPos = 0;
        } else {
        	cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
        }
        final int selBeg = Math.min(selectionBeg, cursorAbsPos);
        final int selEnd = Math.max(selectionBeg, cursorAbsPos);
        final java.awt.datatransfer.Clipboard clip =
                     java.awt.Toolkit.
                     getDefaultToolkit().
                     getSystemClipboard();
        final StringBuffer sb = new StringBuffer(getParamString().substring(selBeg,selEnd));
        final java.awt.datatransfer.StringSelection trans =
                                     new java.awt.datatransfer.StringSelection(sb.toString());
        clip.setContents(trans,null);
        
    }
    
    private void copyFromClipboard() {
    	
        final java.awt.datatransfer.Clipboard clip =
                     java.awt.Toolkit.
                     getDefaultToolkit().
                     getSystemClipboard();
        final java.awt.datatransfer.Transferable trans =
                                     clip.getContents(null);
        // A clipboard that cannot give a string leaves txt empty, so only the selection is
        // deleted.
        if (trans == null) return; 
        String txt = "";
        try {
            txt =
                (String) trans.getTransferData(java.awt.datatransfer.DataFlavor.stringFlavor);
        } catch (java.awt.datatransfer.UnsupportedFlavorException ex) {
        } catch (java.io.IOException ex) {
        }
        deleteSelection();
        String s = getParamString();
        int len = txt.length();
        // The pasted text is cut to the remaining room; with maxStringLen 10, 7 characters present
        // and "hello" pasted, only "hel" is inserted.
        if (this.maxStringLen != -1)  len = Math.min(len, maxStringLen - s.length());
        if (breakArray == null) {
        	cursorAbsPos = 0;
        } else {
        	cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
        }
        s = s.substring(0, cursorAbsPos) + txt.substring(0, len) + s.substring(cursorAbsPos);
        cursorAbsPos += len;
	    checkCursorBounds(cursorAbsPos);
	   	param.set(s);

        
    }

	/**
	 * Returns the cached offset, rebuilding it from row and column when stale.
	 */
	public int getCursorAbsPos(){
		if (cursorAbsPos == -1)  cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
		return cursorAbsPos;
	}

	/**
	 * Clamps above to the text length and moves row and column to that offset.
	 */
	public void setCursorAtAbsPos(int newPos){
		final int slen = getParamString().length();
		if (newPos > slen) newPos = slen;
		cursorAbsPos = newPos;
	    checkCursorBounds(cursorAbsPos);
	    needPaint();
	}

	public void setNoEnters(boolean state){ noenters = state;}
	
	public qline.basics.Param getCursorX() {return cursorX;}
	public qline.basics.Param getCursorY() {return cursorY;}
	public qline.scm.Rectangle getAbsoluteRectangle() {return super.getAbsoluteRectangle();}
	
	/**
	 * Moves up by one screen of rows, stopping at row 0; adjustCursor then resets the column from
	 * the remembered x.
	 */
	public void keyPageUp() {
		final int newy =  Math.max(cursorY.getInt()-visRows,0);
		final int newx = Math.min(cursorX.getInt(),getLineXCharCount(newy));
		cursorY.set(newy);
		cursorX.set(newx);
		cursorAbsPos = breakArray.getInt(newy)+newx;
		adjustCursor();
		needPaint();
	}

	/**
	 * Moves down by one screen of rows, stopping at the last row.
	 */
	public void keyPageDown() {
		final int newy =  Math.min(cursorY.getInt()+visRows,breakArray.getSize()-1);
		final int newx = Math.min(cursorX.getInt(),getLineXCharCount(newy));
		cursorY.set(newy);
		cursorX.set(newx);
		cursorAbsPos = breakArray.getInt(newy)+newx;
		adjustCursor();
		needPaint();
	}

	/**
	 * Jumps to the start of the previous word within the cursor's row: starting one character
	 * back, it skips whitespace and then word characters. In a row "ab cd" starting at 0 with the
	 * cursor at column 5, i stops on the space at 2 and the cursor lands at 3. From column 0 it
	 * moves one character back into the previous row.
	 */
	public void keyCtrlLeft() {
		final int limit =breakArray.getInt(cursorY.getInt(0));
		cursorAbsPos = Math.max(limit+cursorX.getInt(0)-1,0);
		if (cursorAbsPos > limit) {
			int i = cursorAbsPos;
			while ((i > limit) && Character.isWhitespace(getParamString().charAt(i))) --i;
			while ((i >= limit) &&  !Character.isWhitespace(getParamString().charAt(i))) --i;
			if (i >= limit) ++i;
			if (i < limit) i = limit;
			cursorAbsPos = i;
		}
		checkCursorBounds(cursorAbsPos);
		needPaint();
	}

	/**
	 * Jumps past the rest of the current word and the whitespace after it, stopping at the row's
	 * ending character or at the text end on the last row. Standing on that limit moves one step
	 * into the next row first; in "ab cd" from column 0 the cursor lands at 3. The clamp keeps
	 * charAt inside the text.
	 */
	public void keyCtrlRight() {
		final int lasty = cursorY.getInt(0)+1;
		int limit;
		if (lasty >= breakArray.getSize())
			limit =getParamString().length();
		else
			limit=breakArray.getInt(lasty)-1;
		cursorAbsPos = breakArray.getInt(cursorY.getInt(0))+cursorX.getInt(0);
		if (cursorAbsPos == limit) ++ cursorAbsPos;
		cursorAbsPos = Math.max(Math.min(cursorAbsPos, getParamString().length()-1), 0);
		int i = cursorAbsPos;
		
		while ((i < limit) &&  !Character.isWhitespace(getParamString().charAt(i))) ++i;
		while ((i < limit) &&  Character.isWhitespace(getParamString().charAt(i))) ++i;
		cursorAbsPos = i;
		checkCursorBounds(cursorAbsPos);
		needPaint();
	}

	/**
	 * Deletes the cursor's row together with its ending character, or clears the whole text when
	 * there is one row; the cursor goes to column 0 of that row, and the selection is dropped.
	 */
	public void keyCtrlY() {
		if (readOnly) return;
	    if (breakArray.getSize() == 1) {
            param.set(new String(""));
            cursorX.set(0);
            cursorY.set(0);
            cursorAbsPos = 0;
	    } else {
            int y = cursorY.getInt(0);
	        final int from = breakArray.getInt(y);
            String s = getParamString();
            int to;
            if (y < breakArray.getSize()-1){
                to = breakArray.getInt(y+1);
            } else {
                to = s.length();
            }
            s = s.substring(0, from)+s.substring(to);
            recountBreakArray();
            cursorX.set(0);
            if (y == breakArray.getSize()) --y;
            cursorY.set(y);
            cursorAbsPos = breakArray.getInt(y);
            param.set(s);
	    }
		selectionBeg = -1;
		needPaint();
	}

	/**
	 * Growing mode cannot be switched off again.
	 */
	public void setGrowing() {
		this.growingMode = true;
	}

	public void setMinHeight(final int minHeight) {
		this.minHeight = minHeight;
	}
	
	public void setGrowListener(final qline.browser.GrowListener growListener) {
		this.growListener = growListener;
	}

	/**
	 * Sets the selection anchor directly; -1 clears the selection.
	 */
	void setSelectionBeg(final int s) {
		selectionBeg = s;		
	}
	
}
