/*
 * A date input field drawn on a canvas and bound to a Param that holds a day number or null. The
 * text buffer always has the length of the format: separators stay fixed and unfilled digit
 * positions show '_'. Typing, deleting or clearing a selection edits the buffer in place and calls
 * valueChange, which parses the text and writes the day number to the param only when the date is
 * valid. The param's change callback, doChange, then reloads the text. doRootSet must run before
 * editing, because it loads the text, registers that callback and creates the blink timer that
 * doRootRemove stops.
 */
package qline.win.bricks;

import qline.basics.Date;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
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

public class DateEdit extends Canvas implements FieldControl {
   public final static int NO_LEN_LIMIT = -1; // lacks of field len limit
   // parts of DateEdit
   // state automat state: 0 - unfocused, 1 - editing, 2 - other mouse button, 3 - selecting with mouse
   private int state;

   // text
   private StringUtil value = new StringUtil(); // array parallel to valueChars for modifing
   private char[] valueChars; // array parallel to value
   /**
    * Anchor of the selection; the selected range runs between selStart and curPos in either order.
    */
   private int selStart = -1; // -1 ii lacks of selection
   private int curPos; // position of cursor
   private int visFirst; // number of first visible char
   private int visLength; // length of visible substring
   private Font font = Win.DEFAULT_FONT; // font of DateEdit
   private FontMetrics fontMetrics = Win.DEFAULT_FONT_METRICS; // font metrics of font
   private Dimension fontUnit = Win.DEFAULT_UNIT; // one char size
   
   // data about text
   private int prefWidth; // number of field chars
   /**
    * One more than the format length, so prefWidth and maxLength differ for every format set by
    * the constructor.
    */
   private int maxLength; // maximum field legth

   // cursor
   private final static int CURSOR_RATE = 500; // [ms] cursor blinking rate
   private Timer cursorTimer; // for cursor blinking
   private Runnable cursorProc = new MethodProc(this, "doCursor");
   private boolean cursorVisible; // cursor is visible
   
   // color controllers
   private Color backgroundColor = Win.WINDOW_AREA_COLOR; // color of background
   private Color textColor = Win.WINDOW_TEXT_COLOR; // color of text
   
   // parameter
   private Runnable changeProc = new MethodProc(this, "doChange");
   private Param param; // parameter - date
   
   // format
   private Record config;
   private String format;
   /**
    * The last format character that is not Y, M or D; any other non-letter characters are treated
    * as digit positions in emptyStr.
    */
   private char separator;
   /**
    * The format with each non-separator character replaced by EMPTY_CHAR, for example "DD.MM.YYYY"
    * gives "__.__.____"; the param is null exactly when the text equals it.
    */
   private String emptyStr;

   private final static char EMPTY_CHAR = '_'; // char used in empty format 
   private final static char DEFAULT_SEPARATOR = '.'; // char used as default separator
   
   // read only
   private boolean readOnly;
   
   // restrictions
   private int acceptFromDay = Integer.MIN_VALUE;
   
   /**
    * Stored by forceKeyType and replayed once by setState when the field enters the editing state.
    */
   private Character forcedFirstCharTyped = null; // char typed when field gets into editing state

   public DateEdit(Param param, ReadOnlyRecord config) {
      this.param = param;
      this.config = new Record(config);
      this.format = config.getString("FORMAT");
      prefWidth = format.length();
      maxLength = format.length() + 1;
      needPrefSize();
      setFocusTraversable(true);
      separator = DEFAULT_SEPARATOR;
      
      // adapting config relate to format
      for (int i = 0; i < format.length(); i++) {
         char c = format.charAt(i);
         if (c == 'Y') this.config.removeField("Y");
         if (c == 'M') this.config.removeField("M");
         if (c == 'D') this.config.removeField("D");
         if (c != 'Y' && c != 'M' && c != 'D') separator = c;
      }
      
      StringUtil empty = new StringUtil(format);
      for (int i = 0; i < empty.getLength(); i++) {
         if (empty.getChar(i) != separator) empty.setChar(i, EMPTY_CHAR);
      }
      emptyStr = empty.toString();
   }
   
   public void setAcceptFromDay(int day) {
      acceptFromDay = day;
   }
   
   public Param getParam() {
      return param;
   }

   /**
    * set font of field
    * @param font font
    */
   public void setFont(Font font) {
      this.font = font;
      fontMetrics = Win.getScreenFontMetrics(font);
      fontUnit = Win.getScreenFontUnit(font);
      needPrefSize();
      needPaint();
   }
   
   private void setState(int newState) {
      if (state == newState) return;
      state = newState;
      if (state == 3) {
         // Mouse x is widened by the width of the scrolled-off chars so the index counts from the
         // start of the text; that index becomes the selection anchor.
         curPos = getNearestIndex(getMousePoint().getX() + getCharsWidth(0, visFirst));
         validateCursor();
         selStart = curPos;
         needPaint();
      }
      else if (state == 1) {
         if (forcedFirstCharTyped != null) {
            // state was already set to 1 above, so keyType's check passes and the char is typed.
            keyType(forcedFirstCharTyped.charValue());
            forcedFirstCharTyped = null;
         }
      }
   }
   
   private Date getParamDate() {
      // A null param means no date; otherwise its long value is taken as a day number.
      if (param.get() == null) return null;
      else return new Date(param.getLong());
   }

   private String getParamString() {
      Date date = getParamDate();
      if (date == null) return emptyStr;
      else return date.toString(format);
   }

   public void doRootSet() {
      value.set(getParamString());
      valueChars = value.getChars();
      super.doRootSet();
      // From here on every param change triggers doChange; doRootRemove must unregister it.
      param.addChangeProc(changeProc);
      cursorTimer = new Timer(getRoot().getProcQueue(), cursorProc);
   }

   public void doRootRemove() {
      param.removeChangeProc(changeProc);
      value.clear();
      valueChars = null;
      cursorTimer.stop();
      cursorTimer = null;
      super.doRootRemove();
   }

   public void doChange() {
      String pv = getParamString();
      // Skipping an unchanged text keeps the cursor and selection while the user types, since
      // valueChange sets the param and this callback runs again.
      if (value.toString().equals(pv)) return;
      value.set(pv);
      valueChars = value.getChars();
      if (hasKeyFocus()) {
         curPos = 0;
         // Selects the whole text with the cursor at the start, as on gaining focus.
         selStart = value.getLength();
      }
      afterValueChange();
   }

   private void afterValueChange() {
      countVis();
      if (prefWidth == maxLength) {
         needPrefSize();
         needPaint();
      }
   }
   
   private void valueChange() {
      String str = value.toString();
      // Runs only when the text no longer matches the param's formatted value.
      if (!str.equals(getParamString())) {
         if (str.equals(emptyStr)) {
            param.set(null);
         }else {
            StringBuffer formatBuf = new StringBuffer(format);
            // Appends the fixed parts from config, for example ".07" with format ".DD" when only D
            // is configured as 7.
            str = addConstansData(str, formatBuf);
            Date setDate = new Date(str, formatBuf.toString());
            // An invalid or partial date leaves the param unchanged, so the typed text stays on
            // screen until focus is lost.
            if (
                  setDate.isValid() &&
                  setDate.getDayNumber() >= acceptFromDay
            ) {
               param.set(setDate.getDayNumber());
            }
         }
      }
      // Keeps the cursor off a separator after any edit.
      validateCursor();
      afterValueChange();
   }

   private void addConstansElement(StringBuffer el, StringBuffer res,
         StringBuffer buf, String field, String toAppend) {
      Object l;
      String s;
      // Skips the part if the config has no such field.
      if ((l = config.get(field)) == null) return;
      s = new Long(config.getLong(field)).toString();
      buf.append(toAppend);

      int j = el.length() - 1;
      // Writes the digits right-aligned over the zero template: 7 in "00" gives "07"; if the
      // number has more digits than the template, the leading ones are dropped, so 123 gives "23".
      for (int i = s.length() - 1; i >= 0 && j >= 0; i--, j--) {
         el.setCharAt(j, s.charAt(i));
      }
      res.append(separator + el.toString());
   }

   private String addConstansData(String str, StringBuffer format) {
      StringBuffer res = new StringBuffer(str);

      StringBuffer y = new StringBuffer("0000");
      StringBuffer m = new StringBuffer("00");
      StringBuffer d = new StringBuffer("00");
      addConstansElement(y, res, format, "Y", ".YYYY");
      addConstansElement(m, res, format, "M", ".MM");
      addConstansElement(d, res, format, "D", ".DD");

      return res.toString();
   }
   
   // ---------------------------------------------------------
   // keyboard events
   // ---------------------------------------------------------
   public void doKeyModifiersChange() {
      super.doKeyModifiersChange();
   }
   
   // ---------------------------------------------------------
   // mouse events
   // ---------------------------------------------------------
   public void doMouseDrag() {
      super.doMouseDrag();
      if (state == 3) {
         curPos = getNearestIndex(getMousePoint().getX() + getCharsWidth(0, visFirst));
         validateCursor();
         countVis();
      }
   }
   
   public void doKeyFocusChange() {
       super.doKeyFocusChange();
       if (hasKeyFocus()) {
          curPos = 0;
          selStart = value.getLength();
          if (getMouseButton() == Input.MOUSE_LEFT) setState(3);
          else setState(1);
          runCursor();
          countVis();
       }else {
          setState(0);
          curPos = 0;
          selStart = -1;
          stopCursor();
          countVis();
          if (!value.toString().equals(getParamString())) {
             if (param.get() == null) param.runChangeProc();
             else param.set(null);
          }
       }
   }

   public void doMouseButtonChange() {
      if (hasKeyFocus()) {
         if (getMouseButton() == 0) setState(1);
         else if (getMouseButton() == Input.MOUSE_LEFT) setState(3);
         else setState(2);
      }else if (getMouseButton() != 0 && !readOnly) {
         needKeyFocus();
      }
   }

   // ---------------------------------------------------------
   // text field
   // ---------------------------------------------------------
   private int getCharsWidth(int off, int len) {
      if (len == 0) return 0;
      return fontMetrics.getWidth(valueChars, off, len);
   }

   /**
    * Binary search for the largest index below the text length whose prefix width is at most pos;
    * it gives 0 when even one char is wider than pos.
    */
   private int getGreatestIndex(int pos) {
      int l = 0;
      int r = value.getLength() - 1;
      while (l < r) {
         int c = (l + r + 1) / 2;
         if (getCharsWidth(0, c) <= pos) l = c;
         else r = c - 1;
      }
      return l;
   }

   private int getNearestIndex(int pos) {
      if (value.getLength() == 0) return 0;
      int l = getGreatestIndex(pos);
      // Picks the char boundary closer to pos: with chars 7 pixels wide, pos 10 gives l=1 (3
      // versus 4 pixels) and pos 11 gives 2.
      if (pos - getCharsWidth(0, l) > getCharsWidth(0, l + 1) - pos) l++;
      return l;
   }

   private void countVis() {
      int width = getSize().getW();
      // Scrolling is left alone while the cursor sits right of the first visible char and inside
      // the width.
      if (curPos > visFirst && getCharsWidth(visFirst, curPos - visFirst) < width) {}
      else {
         int curX = getCharsWidth(0, curPos);
         int visX;
         // Rescrolls so the cursor lands at a quarter of the width when moving left and three
         // quarters when moving right: with width 100 and cursor at x 150, moving right starts the
         // view near x 75.
         if (curPos <= visFirst) visX = curX - width / 4;
         else visX = curX - width * 3 / 4;
         visFirst = getNearestIndex(visX);
      }
      // Counts how many chars fit from visFirst, then clips the count to the end of the text.
      visLength = getGreatestIndex(getCharsWidth(0, visFirst) + width - 1);
      visLength += 1 - visFirst;
      if (visFirst + visLength > value.getLength())
         visLength = value.getLength() - visFirst;
      needPaint();
   }
   
   private void addChar(char keyChar) {
      deleteSelection();
      if (maxLength != NO_LEN_LIMIT && value.getLength() >= maxLength &&
            (selStart == -1 || selStart == curPos)) return;
      // A cursor at the end of the text has no digit position to write to.
      if (curPos == format.length()) return;
      
      int pos = curPos;
      // Finds the end of the current segment: the next separator or the end of the format.
      while(pos < maxLength - 1 && format.charAt(pos) != separator) {
         pos++;
      }
      
      // Removes the segment's last char and inserts the new one at the cursor, so the segment
      // shifts right without changing the total length: "__.__" with the cursor at 0 and '1' typed
      // becomes "1_.__".
      value.delete(pos - 1, 1);
      value.insert(curPos, keyChar);
      valueChars = value.getChars();
      curPos++;
      // valueChange also moves the cursor past a separator, so after typing "15" the cursor jumps
      // into the next segment.
      valueChange();
   }
   
   public void keyType(char keyChar) {
      super.keyType(keyChar);
      if (state != 1 || readOnly) return;
      showCursor();
      // Control chars only restart the cursor blink.
      if (keyChar < ' ') return;
      // '?' sets today's date; it then falls through to the digit check and is not inserted.
      if (keyChar == '?') param.set(Date.getCurrent().getDayNumber());
      if (!Character.isDigit(keyChar)) return;
      addChar(keyChar);
   }
   
   private void packSel() {
      // if selection is 0-size change it to none (-1) selection
      if (selStart == curPos) selStart = -1;
   }
   
   private void deleteSelection() {
     packSel();
     if (selStart == -1) return;
     int index = Math.min(selStart, curPos);
     // Equals the absolute distance between anchor and cursor, for example anchor 5 and cursor 2
     // give index 2 and length 3.
     int len = selStart + curPos - 2 * index;
     
     for (int i = index; i < index + len; i++) {
        value.delete(i, 1);
        // Each position is restored from the format rather than removed, so the text keeps its
        // length and separators.
        if (format.charAt(i) == separator) value.insert(i, separator);
        else value.insert(i, EMPTY_CHAR);
     }
     valueChars = value.getChars();
     selStart = -1;
     curPos = index;
     valueChange();
  }
   
  private void keyBackSpace() {
     packSel();
     if (selStart != -1) {
        deleteSelection();
        return;
     }
     if (curPos == 0) return;
     // Backspace is a move left, which skips separators, followed by Delete at the new position.
     keyLeft(false);
     keyDelete();
  }
  
  private void keyDelete() {
     packSel();
     if (selStart != -1) {
        deleteSelection();
        return;
     }
     if (curPos == value.getLength()) return;
     
     int pos = curPos;
     // Finds the end of the current segment so only this segment shifts.
     while (pos < format.length() && format.charAt(pos) != separator) {
        pos++;
     }
     // Pads the segment's end with '_' before removing the char at the cursor, so the segment
     // shifts left: "15.__" with the cursor at 0 becomes "5_.__".
     value.insert(pos, EMPTY_CHAR);
     value.delete(curPos, 1);

     valueChars = value.getChars();
     valueChange();
  }
  
  private int getPrevWordIndex(int index) {
     while (index > 0 && !Character.isLetterOrDigit(value.getChar(index - 1))) index--;
     while (index > 0 && Character.isLetterOrDigit(value.getChar(index - 1))) index--;
     return index;
  }
  
  private int getNextWordIndex(int index) {
     while (index < value.getLength() && Character.isLetterOrDigit(value.getChar(index))) index++;
     while (index < value.getLength() && !Character.isLetterOrDigit(value.getChar(index))) index++;
     return index;
  }
  
  private void keyMove(int newPos, boolean sel) {
     newPos = Math.max(newPos, 0);
     newPos = Math.min(newPos, value.getLength());
     if (newPos == curPos) return;
     // Without shift the selection is dropped; with shift the old cursor becomes the anchor unless
     // an anchor already exists.
     if (!sel) selStart = -1;
     else if (selStart == -1) selStart = curPos;
     curPos = newPos;
     countVis();
  }
  
  private void keyLeft(boolean sel) {
     if (curPos == 0) return;
     keyMove(curPos - 1, sel);
     if (curPos == 0) return;
     // Steps over a separator so the cursor never rests on one, for example from 3 in "15.03" to
     // 1.
     if (format.charAt(curPos) == separator) keyMove(curPos - 1, sel); 
  }
  
  private void keyRight(boolean sel) {
     if (curPos == format.length()) return;
     keyMove(curPos + 1, sel);
     if (curPos == format.length()) return;
     // Likewise skips a separator to the right, for example from 1 to 3.
     if (format.charAt(curPos) == separator) keyMove(curPos + 1, sel); 
  }
  
  private void validateCursor() {
     if (curPos == format.length()) return;
     if (format.charAt(curPos) == separator) curPos++;
  }
   
  /**
   * Bits of m other than bit Input.SHIFT_MASK are in ms; ms == Input.CTRL_MASK selects the word, year and other variants.
   */
  public void keyPress(int keyCode) {
     super.keyPress(keyCode);
     if (state != 1 || readOnly) return;
     showCursor();
     int m = getKeyModifiers();
     // modifier bit Input.SHIFT_MASK extends the selection
     int ms = m & ~Input.SHIFT_MASK;
     boolean sel = (m & Input.SHIFT_MASK) != 0;
     
     if (keyCode == Input.VK_BACK_SPACE && m == 0) keyBackSpace();
     else if (keyCode == Input.VK_DELETE && m == 0) keyDelete();
     else if (keyCode == Input.VK_HOME && ms == 0) keyMove(0, sel);
     else if (keyCode == Input.VK_END && ms == 0) keyMove(value.getLength(), sel);
     else if (keyCode == Input.VK_LEFT && ms == 0) keyLeft(sel);
     else if (keyCode == Input.VK_RIGHT && ms == 0) keyRight(sel);
     else if (keyCode == Input.VK_LEFT && ms == Input.CTRL_MASK) keyMove(getPrevWordIndex(curPos), sel);
     else if (keyCode == Input.VK_RIGHT && ms == Input.CTRL_MASK) keyMove(getNextWordIndex(curPos), sel);
     else if (keyCode == Input.VK_ENTER && m == 0) traversFocusForward();
     else if (keyCode == Input.VK_SUBTRACT && ms == 0) keyDayInc(-1);
     else if (keyCode == Input.VK_ADD && ms == 0) keyDayInc(1);
     else if (keyCode == Input.VK_HOME && ms == Input.CTRL_MASK) keyYearInc(-1);
     else if (keyCode == Input.VK_END && ms == Input.CTRL_MASK) keyYearInc(1);
     else if (keyCode == Input.VK_PAGE_UP && ms == 0) keyMonthInc(-1);
     else if (keyCode == Input.VK_PAGE_DOWN && ms == 0) keyMonthInc(1);
   }
   
   // ---------------------------------------------------------
   // cursor
   // ---------------------------------------------------------
   private void setCursorVisible(boolean v) {
      if (cursorVisible == v) return;
      cursorVisible = v;
      needPaint();
   }
   
   public void doCursor() {
      // Called by the timer every CURSOR_RATE ms to make the cursor blink.
      setCursorVisible(!cursorVisible);
   }
   
   private void showCursor() {
      runCursor();
   }
   
   private void runCursor() {
      setCursorVisible(true);
      // Restarting the timer after making the cursor visible keeps it shown for a full period
      // after each key.
      if (cursorTimer != null) cursorTimer.execute(CURSOR_RATE, CURSOR_RATE);
   }

   private void stopCursor() {
      if (cursorTimer != null) cursorTimer.stop();
      setCursorVisible(false);
   }

   // ---------------------------------------------------------
   // size
   // ---------------------------------------------------------
   protected void doCountPrefSize() {
      super.doCountPrefSize();
      // With equal widths the preferred width follows the actual text plus one char unit for each
      // unused position; otherwise it is prefWidth char units.
      if (prefWidth == maxLength) {
         int len = value.getLength();
         setPrefSize(new Dimension(getCharsWidth(0, len) + fontUnit.getW() *
               (maxLength - len) + 1, fontUnit.getH()));
      }else setPrefSize(new Dimension(fontUnit.getW() * prefWidth, fontUnit.getH()));
   }

   public void doResize() {
      super.doResize();
      // The visible range depends on the width, so it is recomputed on resize.
      countVis();
   }

   // ---------------------------------------------------------
   // paint
   // ---------------------------------------------------------
   private void paintSelection(Graphics g) {
      if (selStart == -1) return;
      int first = Math.min(selStart, curPos);
      int last = Math.max(selStart, curPos);
      // The selection is clipped to the visible chars, and x is measured from the first visible
      // char.
      first = Math.max(first, visFirst);
      last = Math.min(last, visFirst + visLength);
      int len = last - first;
      if (len == 0) {
         return;
      }
      
      int selX = getCharsWidth(visFirst, first - visFirst);
      int selY = fontMetrics.getMaxAscent();
      int selW = getCharsWidth(first, len);
      int selH = getSize().getH();
      
      g.setColor(Win.MARK_AREA_COLOR);
      g.fillRect(selX, 0, selW, selH);
      
      g.setColor(Win.MARK_TEXT_COLOR);
      // Selected chars are redrawn over the highlight in the mark text color.
      g.drawChars(valueChars, first, len, selX, selY);
   }
   
   public void paintCursor(Graphics g) {
      if (!cursorVisible) return;
      if (!readOnly) g.setColor(Win.WINDOW_TEXT_COLOR);
      else g.setColor(Win.CONTROL_TEXT_COLOR);
      // A cursor scrolled off to the left is not drawn.
      if (curPos < visFirst) return;
      else {
         int cursorX = getCharsWidth(visFirst, curPos - visFirst);
         g.fillRect(cursorX, 1, 1, getSize().getH() - 2);
      }
   }

   public void paint(Graphics g) {
      super.paint(g);
      g.setFont(font);
      
      // background
      g.setColor(backgroundColor);
      if (hasKeyFocus()) {
         // A focused field gets its background mixed with the focus color.
         g.setColor(backgroundColor.mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
      }
      
      g.fillRect(0, 0, getSize().getW(), getSize().getH());
      
      // text
      if (visLength != 0) {
         g.setColor(textColor);
         g.drawChars(valueChars, visFirst, visLength, 0, fontMetrics.getMaxAscent());
      }
      
      // hilight
      paintSelection(g);
      
      // cursor
      paintCursor(g);
   }
   
   // ---------------------------------------------------------
   // implements FieldControl
   // ---------------------------------------------------------
   /**
     * set edycji zawartosci pola tylko do odczytu
     */
   public void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
      // Focus is moved onward first, so a read-only field never keeps editing focus.
      if (readOnly && hasKeyFocus()) traversFocusForward();
      setFocusTraversable(!readOnly);
      needPaint();
   }

   /**
    * kolor ogolnego tla programu - tutaj nic nie robi
    */
   public void setPanelColor(Color c) { }

   /**
    * ustawia kolor tla pola edycyjnego
    * @param c kolor
    */
   public void setBackgroundColor(Color c) {
      backgroundColor = c;
      needPaint();
   }

   /**
    * ustawia kolor tekstu
    */
   public void setTextColor(Color c) {
      textColor = c;
      needPaint();
   }

   /**
    * tryb wyswietlania zawartosci - tutaj nic nie robi
    */
   public void setCapital(boolean state) { }

   public void setFCapital(boolean state) { }

   public Rectangle getAbsoluteRectangle() {
      return super.getAbsoluteRectangle();
   }

   public ReadOnlyRecord getConfig(){
      return config;
   }
   
   public void forceKeyType(char keyChar) {
      // Replayed by setState as the first typed char when the field next enters editing.
      forcedFirstCharTyped = new Character(keyChar);
   }
   
   // ---------------------------------------------------------
   // day, month and year incrementation
   // ---------------------------------------------------------
   
   private void keyDayInc(int c) {
      // Day, month and year keys do nothing while no date is set, and they write the param
      // directly without the acceptFromDay check.
      if (getParamDate() == null) return;
      param.set(new Long(getParamDate().getDayNumber() + c));
   }
   
   private void keyMonthInc(int c) {
      Date act = getParamDate();
      if (act == null) return;
      param.set(new Long(changeMonth(act, c).getDayNumber()));
   }
   private void keyYearInc(int c) {
      Date act = getParamDate();
      if (act == null) return;
      param.set(new Long(changeYear(act, c).getDayNumber()));
   }
   
   /**
    * Only steps of +1 and -1 are handled; any other step returns null.
    */
   public static Date changeMonth(Date act, int c) {
      Date newd = null;
      if (c == 1) {
         int year = act.getMonth() == 12 ? act.getYear() + 1 : act.getYear();
         // Month 12 becomes 1 in the next year, and the day is clamped to the new month's length
         // as given by Date.daysOfMonth, so day 31 of month 1 becomes the last day of month 2.
         int month = act.getMonth() % 12 + 1;
         newd = new Date(year, month, Math.min(act.getDay(), Date.daysOfMonth(year, month)));
      }else if (c == -1) {
         int year = act.getMonth() == 1 ? act.getYear() - 1 : act.getYear();
         // Steps back one month: month 1 gives (1+10)%12+1 = 12 in the previous year, and month 3
         // gives 2.
         int month = (act.getMonth() + 10) % 12 + 1;
         newd = new Date(year, month, Math.min(act.getDay(), Date.daysOfMonth(year, month)));
      }
      return newd;
   }
   
   public static Date changeYear(Date act, int c) {
      int year = act.getYear() + c;
      // The day is clamped to the target month's length, so day 29 of month 2 moved into a year
      // whose month 2 has 28 days becomes day 28.
      return new Date(year, act.getMonth(), Math.min(act.getDay(), Date.daysOfMonth(year, act.getMonth())));
   }
}
