/*
 * Lists what the calendar asks for when drawing: fonts and colors for each title level and for
 * each day number, focus colors, an optional per-day description, a preferred cell size, and hooks
 * around painting.
 */
package qline.win.bricks.calendar;

import qline.scm.Color;
import qline.scm.Font;

public interface CalendarAttribHolder {
	public Font getTitleFont(int level);
	public Color getTitleColor(int level);
	public Color getTitleBackground(int level);
	public Font getDayFont(long day);
	public Color getDayColor(long day);
	public Color getDayBackground(long day);
	public Color getFocusColor(long day);
	public Color getFocusBackground(long day);
	/**
	 * A null result means no bubble is shown for that day.
	 */
	public String getDescription(long day);
	public int getPrefCellWidth();
	public int getPrefCellHeight();
	public void initDayPaint(long day);
	public void initPaint();
	public void finalisePaint();
}
