/*
 * Supplies default drawing attributes for the calendar: one title font and color pair for every
 * level, white day cells, and days whose week day is 6 drawn bold and in blue. It gives no
 * descriptions, and its paint hooks do nothing.
 */
package qline.win.bricks.calendar;

import qline.basics.Date;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.win.Win;

public class BasicCalendarAttribHolder implements CalendarAttribHolder {
	
	protected Font titleFont = Win.DEFAULT_FONT;
	/**
	 * The metrics are taken once from titleFont when the object is built, so reassigning titleFont
	 * later leaves the preferred cell size unchanged.
	 */
	protected FontMetrics fm = Win.getScreenFontMetrics(titleFont);
	
	public BasicCalendarAttribHolder() {}
	
	// common
	public Font getTitleFont(int level) {return titleFont;}
	/**
	 * The level argument is ignored here, so every title level gets the same text color and
	 * background.
	 */
	public Color getTitleColor(int level) {return Win.WINDOW_TEXT_COLOR;}
	public Color getTitleBackground(int level) {return Color.LIGHT_GRAY;}
	// day specific
	public Font getDayFont(long day) {
		Date d = new Date(day);
		Font f = Win.DEFAULT_FONT;
		// week day 6 is shown in bold
		if(d.getWeekDay() == 6)
			f = new Font(f.getName(), 1, f.getSize());
		return f;
	}
	public Color getDayColor(long day) {
		Date d = new Date(day);
		return d.getWeekDay() != 6 ? Win.WINDOW_TEXT_COLOR : Color.BLUE;
	}
	public Color getDayBackground(long day) {return Color.WHITE;}
	public Color getFocusColor(long day) {return Win.MARK_TEXT_COLOR;}
	public Color getFocusBackground(long day) {return Win.MARK_AREA_COLOR;}
	public String getDescription(long day) {return null;}
	/**
	 * A cell is as wide as the text "33" in the title font, which fits a two-digit day number.
	 */
	public int getPrefCellWidth() { return fm.getWidth("33");}
	public int getPrefCellHeight() { return fm.getHeight();}
	public void initDayPaint(long day) {}
	public void initPaint() {}
	public void finalisePaint() {}

}
