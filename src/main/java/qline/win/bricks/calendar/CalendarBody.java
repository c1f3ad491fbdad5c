/*
 * Draws one month as a 7-column grid under a title row of day names, and lets the keyboard and
 * mouse move the selected day, which is held in the shared Param p as a day number. Every move
 * writes p, p's change callback calls needPaint, and paint works out the shown month from p again.
 * paint also records the selected cell's column and row in calendarX/calendarY and fills descArr,
 * so getDayMouseOver and recountMouseOverData give meaningful results only after a paint has run.
 * Cell styling, fonts and per-day descriptions come from the CalendarAttribHolder.
 */
package qline.win.bricks.calendar;

import qline.basics.Date;
import qline.basics.MethodProc;
import qline.basics.Param;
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
import qline.win.bricks.DateEdit;
import qline.scm.Input;

/**
 * Calendar grid component showing the days of one month
 */
public class CalendarBody extends Canvas {
	private CalendarAttribHolder holder;
	private Param p;
	private boolean readOnly;
	private int hgap,
		vgap;
	/**
	 * Column and row, counted within the six week rows, where paint last drew the selected day.
	 */
	private int calendarX, calendarY;
	/**
	 * Day picked by a mouse press made before the component had key focus; doKeyFocusChange writes
	 * it to p and clears it.
	 */
	private Long changeVal;
	private Runnable acceptProc;
	private Runnable changeProc;
	/**
	 * oldDay is p's value at the last left-button press and is compared by mouseClick; overDay is
	 * the day last found under the mouse by recountMouseOverData.
	 */
	private long oldDay, overDay;
	/**
	 * Descriptions of the shown month, indexed by day of month and rebuilt on each paint; null
	 * until the first paint.
	 */
	private String[] descArr;
	private String actDesc;
	private Timer t;


	public CalendarBody(Param p, CalendarAttribHolder holder) {
		changeProc = new MethodProc(this, "doParamChange");
		this.p = p;
		this.holder = holder;
		acceptProc = null;
		oldDay = p.getLong();
		overDay = oldDay;
		actDesc = null;
		// The proc stays registered until doRootRemove removes it.
		p.addChangeProc(changeProc);
		hgap = 4;
		vgap = 4;
		changeVal = null;
		// Must run after holder and the gaps are set, since the preferred size is computed from
		// them.
		doCountPrefSize();
		descArr = null;
		setFocusTraversable(true);
	}

	public void doRootRemove() {
		p.removeChangeProc(changeProc);
		super.doRootRemove();
	}

	protected void paint(Graphics g) {
		super.paint(g);
		// The height holds seven rows (one title row and six weeks) separated by six gaps; with
		// height 200 and vgap 4, each row is (200 - 24) / 7 = 25 pixels.
		int h = (getSize().getH() - vgap * 6) / 7;
		int w = (getSize().getW() - hgap * 6) / 7;
		int hg2 = hgap / 2;
		int vg2 = vgap / 2;
		// Cell origins start half a gap in, so each background fill spreads half a gap on every
		// side and covers the gaps.
		int x = hg2;
		int y = vg2;
		holder.initPaint();
		for (int i = 0; i < 7; i++) {
			g.setColor(holder.getTitleBackground(i));
			g.fillRect(x - hg2, y - vg2, x + w + hg2, y + h + vg2);
			Font font = holder.getTitleFont(i);
			FontMetrics fm = Win.getScreenFontMetrics(font);
			g.setFont(font);
			g.setColor(holder.getTitleColor(i));
			// Text is right-aligned in the cell and sits on a baseline one descent above the cell
			// bottom.
			g.drawString(Calendar.dayNames[i], x + w - 1 - fm.getWidth(Calendar.dayNames[i]),
					y + h - fm.getDescent());
			x += w + hgap;
		}
		long today = p.getLong();
		Date todayDate = new Date(today);
		int actYear = todayDate.getYear(),
			actMonth = todayDate.getMonth();
		Date d = new Date(todayDate.getYear(), actMonth, 1);
		// Steps back from the 1st by its weekday so the first row starts on the week's first
		// column; if the 1st has weekday 3, the grid starts three days earlier and the 1st lands
		// in column 3.
		long day = d.getDayNumber() - d.getWeekDay();
		// One slot per day of the month plus index 0, so d.getDay() can index it directly.
		descArr = new String[Date.daysOfMonth(actYear, actMonth) + 1];
		long realToday = Date.getCurrent().getDayNumber();
		y += h + vgap;
		// Six week rows cover any month: at most 31 days starting in column 6 end by cell 37 of
		// 42.
		for (int j = 0; j < 6; j++) {
			x = hg2;
			for (int i = 0; i < 7; i++) {
				d = new Date(day);
				holder.initDayPaint(day);
				if (d.getMonth() == actMonth) {
					descArr[d.getDay()] = holder.getDescription(day);
					g.setColor(holder.getDayBackground(day));
					g.fillRect(x - hg2, y - vg2, x + w + hg2, y + h + vg2);
					// The selected day gets the focus background, brightened when the component
					// lacks key focus, and its position is saved for mouse hit tests.
					if (today == day) {
						g.setColor(hasKeyFocus() ? holder.getFocusBackground(day) :
								holder.getFocusBackground(day).brighter(50));
						g.fillRect(x - hg2, y - vg2, x + w + hg2, y + h + vg2);
						calendarX = i;
						calendarY = j;
					} else
					if (realToday == day) {
						g.setColor(Color.GRAY);
						g.drawRect(x , y, w, h);
					}
					Font font = holder.getDayFont(day);
					FontMetrics fm = Win.getScreenFontMetrics(font);
					g.setFont(font);
					g.setColor(today != day ? holder.getDayColor(day)
											: holder.getFocusColor(day));
					String str = d.getDay() + "";
					g.drawString(str, x + w - 1 - fm.getWidth(str), y + h - fm.getDescent());
				} else {
					// Days of neighbouring months are blanked and get no number or description.
					g.setColor(Color.WHITE);
					g.fillRect(x - hg2, y - vg2, x + w + hg2, y + h + vg2);
				}
				x += w + hgap;
				day++;
			}
			y += h + vgap;
		}
		holder.finalisePaint();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Focus is passed on while the component still takes part in traversal, before traversal
		// is turned off.
		if (readOnly && hasKeyFocus())
			traversFocusForward();
		setFocusTraversable(!readOnly);
		needPaint();
	}
	
	public void doParamChange() {
		needPaint();
	}

	public Rectangle getAbsoluteRectangle() {
		return super.getAbsoluteRectangle();
	}

	protected void doCountPrefSize() {
		super.doCountPrefSize();
		int h = holder.getPrefCellHeight() * 7 + vgap * 7;
		int w = holder.getPrefCellWidth() * 7 + hgap * 6;
		setPrefSize(new Dimension(w, h));
	}

	public void doKeyFocusChange() {
		// Applies a day chosen by a mouse press that came before focus was granted, then repaints
		// so the selected cell switches between its focused and unfocused colors.
		if (changeVal != null) {
			p.set(changeVal);
			changeVal = null;
		}
		needPaint();
	}

	public void keyPress(int keyCode) {
		super.keyPress(keyCode);
		// Bit Input.SHIFT_MASK is masked out of ms, so the ms == 0 bindings also fire when that bit is set. The
		// accept key checks m and needs no modifier at all.
		int m = getKeyModifiers(),
			ms = m & ~Input.SHIFT_MASK;
		boolean sel = (m & Input.SHIFT_MASK) != 0;
		// Each move only adds to the day number, so it can leave the shown month; the next paint
		// then shows the new month.
		if (keyCode == Input.VK_UP && ms == 0) {
			cursorMove(-7);
		} else if (keyCode == Input.VK_DOWN && ms == 0) {
			cursorMove(7);
		} else if (keyCode == Input.VK_LEFT && ms == 0) {
			cursorMove(-1);
		} else if (keyCode == Input.VK_RIGHT && ms == 0) {
			cursorMove( 1);
		} else if (keyCode == Input.VK_SUBTRACT && ms == 0) {
			cursorMove(-1);
		} else if (keyCode == Input.VK_ADD && ms == 0) {
			cursorMove( 1);
		} else if (keyCode == Input.VK_HOME && ms == 0) {
			cursorHome();
		} else if (keyCode == Input.VK_END && ms == 0) {
			cursorEnd();
		} else if (keyCode == Input.VK_PAGE_UP && ms == 0) {
			cursorPageUp();
		} else if (keyCode == Input.VK_PAGE_DOWN && ms == 0) {
			cursorPageDown();
		} else if (keyCode == Input.VK_HOME && ms == Input.CTRL_MASK) {
			cursorCtrlHome();
		} else if (keyCode == Input.VK_END && ms == Input.CTRL_MASK) {
			cursorCtrlEnd();
		} else if (keyCode == Input.VK_ENTER && m == 0) {
			if (acceptProc != null)
				acceptProc.run();
		}
	}

	public Point getMousePos(){
		return super.getMousePoint();
	}
	
	protected void doMouseOverChange() {
	}
	
	/**
	 * returns the day under the mouse pointer, or null if it lies outside the shown month
	 */
	private Long getDayMouseOver(){

		Point mp = getMousePoint();
		int dh = (getSize().getH() - vgap * 6) / 7 + vgap;
		int dw = (getSize().getW() - hgap * 6) / 7 + hgap;
		// Skips the title row, then measures rows relative to the selected cell. With dh 29, y 100
		// and calendarY 1: 100 / 29 - 1 - 1 = 1, so one week later; the title row gives a row before
		// the month.
		int deltaY = mp.getY()/dh - 1 - calendarY;
		// Columns need no title offset; the result is added to the selected day, so a cell two
		// columns left of it gives deltaX -2.
		int deltaX = mp.getX()/dw - calendarX;
		long day = p.getLong();
		int actMonth = new Date(day).getMonth();
		day += 7*deltaY + deltaX;
		// Cells showing a neighbouring month map to a day of another month and yield null.
		if(new Date(day).getMonth() == actMonth)
			return new Long(day);
		else
			return null;
	}
	
	protected void doMouseButtonChange() {
		if (readOnly)
			return;
		// Only the left button selects; focus is requested first, and if focus is not yet held the
		// day waits in changeVal.
		if (getMouseButton() == Input.MOUSE_LEFT) {
			if (!hasKeyFocus())
				needKeyFocus();
			// Stored before p can change, so mouseClick can tell whether this press selected a new
			// day.
			oldDay = p.getLong();
			
			Long dayLong = getDayMouseOver();
			if(dayLong != null){
				long day = dayLong.longValue();
				
				if (!hasKeyFocus()) 
					changeVal = new Long(day);	
				else 
					p.set(new Long(day));	
			}						
		}
	}

	protected void mouseClick(int button, int clickCount) {
		// Accepts only when the press before the click left p unchanged, so a first click on a day
		// selects it and a click on the already selected day accepts it.
		if (acceptProc != null && oldDay == p.getLong()) {
			acceptProc.run();
		}
	}

	private void cursorMove(int delta) {
		p.set(p.getLong() + delta);
	}

	private void cursorHome() {
		Date d = new Date(p.getLong());
		// getWeekDay is the offset from the week's first column; with day 3 and weekday 4, 4 >= 3
		// so the target is the 1st, and with day 10 and weekday 4 the target is day 6.
		long delta = d.getWeekDay();
		long day = 0;
		if (delta >= d.getDay()) { // week starts in the previous month
			day = p.getLong() - d.getDay() + 1; // stay on the first day of the month
		} else day = p.getLong() - delta;
		p.set(day);
	}

	private void cursorEnd() {
		Date d = new Date(p.getLong());
		// Days left until the week's last column; in a 30-day month, day 28 with weekday 2 gives
		// delta 4, and since 32 > 30 the target is the 30th.
		long delta = 6 - d.getWeekDay();
		long max = Date.daysOfMonth(d.getYear(), d.getMonth());
		long day = 0;
		if (d.getDay() + delta > max) { // week ends in the next month
			day = p.getLong() + max - d.getDay(); // stay on the last day of the month
		} else day = p.getLong() + delta;
		p.set(day);
	}

	private void cursorPageDown() {
		p.set(DateEdit.changeMonth(new Date(p.getLong()), 1).getDayNumber());
	}

	private void cursorPageUp() {
		p.set(DateEdit.changeMonth(new Date(p.getLong()), -1).getDayNumber());
	}

	private void cursorCtrlEnd() {
		p.set(DateEdit.changeYear(new Date(p.getLong()), 1).getDayNumber());
	}

	private void cursorCtrlHome() {
		p.set(DateEdit.changeYear(new Date(p.getLong()), -1).getDayNumber());
	}

	public void setEnterAndMouseProc(Runnable proc) {
		acceptProc = proc;
	}

	/**
	 * sets current mouse position and data on description
	 *
	 */
	void recountMouseOverData() {
		// There is nothing to look up until paint has filled descArr.
		if (descArr == null)
			return;
		long day = 0;
		Long dayLong = getDayMouseOver();
		// Outside the shown month, day stays 0, and that value is used both for the description
		// lookup and as overDay.
		if(dayLong != null)
			day = dayLong.longValue();
		actDesc = descArr[new Date(day).getDay()];
		overDay = day;

	}

	long getMouseOverDay() {
		return overDay;
	}

	public String getCurrentDesc() {
		return actDesc;
	}

}
