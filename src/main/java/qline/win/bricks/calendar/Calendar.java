/*
 * Date picker made of a month list and a year field above a day grid wrapped in a description
 * bubble. The selected day lives in bodyParam as a day number. yearParam and monthParam mirror its
 * year and its zero-based month. A body change rewrites both mirrors, and a mirror edit rebuilds
 * the day number, clamping the day to the new month's length. The change procs are attached in the
 * constructor, detached when the root is removed, and attached again when the root is set.
 */
package qline.win.bricks.calendar;

import qline.basics.Array;
import qline.basics.Date;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.qwindows.engine.Window;
import qline.scm.BasicFocusConductorPanel;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.bricks.IntegerEdit;
import qline.win.bricks.Label;
import qline.win.bricks.LineListEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class Calendar extends BasicFocusConductorPanel implements FieldControl {	
	/**
	 * Procs are kept as fields so the exact same instances can be removed and re-added.
	 */
	private Runnable yearParamChangeProc = new MethodProc(this, "doYearParamChange");
	private Runnable monthParamChangeProc = new MethodProc(this, "doMonthParamChange");
	private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
	private Runnable hideDescProc;
	private Param yearParam;
	private Param monthParam;
	private Param bodyParam;
	private CalendarBody body;
	private LineListEdit ledit;
	private IntegerEdit medit;
	private SerialPanel main;
	private SerialPanel upper;
	private Window parentWindow;
	private boolean bodyEnterFocus;
	private BubbleDesc bubble;
	private CalendarAttribHolder holder;
	
	// names
	public static String[] monthNames = new String[] {
		"Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec",
		"Lipiec", "Sierpień", "Wrzesień", "Październik", "Listopad", "Grudzień"
	};
	public static String[] dayNames = new String[] {
		"Pn", "Wt", "Śr", "Cz", "Pt", "Sb", "Nd"
	};

	public Calendar(Param param, Window parentWindow, CalendarAttribHolder holder) {
		this.parentWindow = parentWindow;
		this.holder = holder;
		bodyParam = param;
		yearParam = new Param();
		monthParam = new Param();
		bodyEnterFocus = false;
		yearParam.addChangeProc(yearParamChangeProc);
		monthParam.addChangeProc(monthParamChangeProc);
		bodyParam.addChangeProc(paramChangeProc);
		// A null value defaults to today's day number. Otherwise runChangeProc fills yearParam and
		// monthParam from the existing value.
		if (bodyParam.get() == null) {
			bodyParam.set(new Long(Date.getCurrent().getDayNumber()));
		} else {
			bodyParam.runChangeProc();
		}
		buildComponent(holder);
		// addUpdateProc must run after buildComponent, because hideDescProc targets the bubble
		// that buildComponent creates.
		addUpdateProc();
	}
	
	public Calendar(Window parentWindow) {
		this(new Param(new Long(Date.getCurrent().getDayNumber())), parentWindow, new BasicCalendarAttribHolder());
	}
		
	private void buildComponent(CalendarAttribHolder holder) {
		main = new SerialPanel(SerialPanel.HORIZ);
		upper = new SerialPanel(SerialPanel.VERT);
		ledit = new LineListEdit(monthParam, getMonthNames().makeFinal(), parentWindow);
		medit = new IntegerEdit(yearParam, 4);
		upper.add(new Panel3d(ledit, Graph3d.LOWERED_TOOLBAR));
		upper.add(new Label("    "));
		upper.add(new Panel3d(medit, Graph3d.LOWERED_TOOLBAR));
		upper.setGap(new Dimension(4,4));
		main.add(upper);
		body = new CalendarBody(bodyParam, holder);
		bubble = new BubbleDesc(body);
		// Only the day grid area is resizable; the month and year row keeps its size.
		main.add(new Panel3d(bubble, Graph3d.LOWERED_TOOLBAR), SerialPanel.RESIZABLE);

		main.setGap(new Dimension(4,4));
		setChild(main);
	}
	
	private void addUpdateProc() {
		hideDescProc = new MethodProc(bubble, "updateDesc");
		monthParam.addChangeProc(hideDescProc);
		yearParam.addChangeProc(hideDescProc);
	}
	
	protected void doRootSet() {
		super.doRootSet();
		// Procs detached in doRootRemove are attached again; removing first avoids doubling them.
		yearParam.removeChangeProc(yearParamChangeProc);
		monthParam.removeChangeProc(monthParamChangeProc);
		bodyParam.removeChangeProc(paramChangeProc);
		monthParam.removeChangeProc(hideDescProc);
		yearParam.removeChangeProc(hideDescProc);
		yearParam.addChangeProc(yearParamChangeProc);
		monthParam.addChangeProc(monthParamChangeProc);
		bodyParam.addChangeProc(paramChangeProc);
		monthParam.addChangeProc(hideDescProc);
		yearParam.addChangeProc(hideDescProc);
		// Resyncs year and month from bodyParam, which may have changed while the procs were
		// detached.
		doParamChange();
	}
	
	protected void doRootRemove() {
		yearParam.removeChangeProc(yearParamChangeProc);
		monthParam.removeChangeProc(monthParamChangeProc);
		bodyParam.removeChangeProc(paramChangeProc);
		monthParam.removeChangeProc(hideDescProc);
		yearParam.removeChangeProc(hideDescProc);
		super.doRootRemove();
	}
	
	public void doParamChange() {
		if (bodyParam.get() == null)
			bodyParam.set(new Long(Date.getCurrent().getDayNumber()));
		Date d = new Date(bodyParam.getLong());
		yearParam.set(new Long(d.getYear()));
		// Date months start at 1 but list indexes start at 0, so month 3 is stored as index 2.
		monthParam.set(new Integer(d.getMonth()-1));
	}
	
	public void doYearParamChange() {
		if (bodyParam.get() == null)
			return;
		Date oldDate = new Date(bodyParam.getLong(0));
		// An empty year field keeps the old year.
		int year = yearParam.get() == null ? oldDate.getYear() : yearParam.getInt();
		int month = oldDate.getMonth();
		// The day is capped by Date.daysOfMonth; if that gives 28 for the new year's month, day 29
		// becomes 28.
		Date newDate = new Date(year, month, Math.min(oldDate.getDay(), Date.daysOfMonth(year,month)));
		bodyParam.set(new Long(newDate.getDayNumber()));
	}

	public void doMonthParamChange() {
		if (bodyParam.get() == null)
			return;
		Date oldDate = new Date(bodyParam.getLong());
		int year = oldDate.getYear();
		// Turns the list index back into a 1-based month: choosing index 3 gives month 4, and day
		// 31 is capped at that month's length.
		int month = monthParam.getInt()+1;
		Date newDate = new Date(year, month, Math.min(oldDate.getDay(), Date.daysOfMonth(year,month)));
		bodyParam.set(new Long(newDate.getDayNumber()));
	}

	public Param getParam() {
		return bodyParam;
	}
	
	public CalendarAttribHolder getAttribHolder() {
		return holder;
	}
	
	/**
	 * When true, gaining focus passes key focus straight on to the day grid.
	 */
	public void setBodyEnterFocus(boolean bodyEnterFocus) {
		this.bodyEnterFocus = bodyEnterFocus;
	}
	
	/**
	 * Builds a new Array on every call from monthNames.
	 */
	public static ReadOnlyArray getMonthNames() {
		Array arr = new Array();
		for(int i=0; i< monthNames.length; i++)
			arr.add(monthNames[i]);
		return arr;
	}
	
	public void setReadOnly(boolean state) {
		ledit.setReadOnly(state);
		medit.setReadOnly(state);
		body.setReadOnly(state);
	}
	
	/**
	 * Recolors only the month and year fields; the day grid takes its colors from the attribute
	 * holder.
	 */
	public void setBackgroundColor(Color color) {
		ledit.setBackgroundColor(color);
		medit.setBackgroundColor(color);
	}
	
	/**
	 * This and the following setters have empty bodies, so these settings do not change the
	 * calendar.
	 */
	public void setCapital(boolean state) {
	}
	
	public void setFCapital(boolean state) {
	}
	
	public void setTextColor(Color color) {
	}
	
	public void setFont(Font font) {
	}	
	
	public void setPanelColor(Color color) {
	}
	
	/**
	 * Reports the day grid's rectangle, not the whole control's.
	 */
	public Rectangle getAbsoluteRectangle() {
		return body.getAbsoluteRectangle();
	}
	
	public void keyFocusGain(int method) {
		super.keyFocusGain(method);
		if (bodyEnterFocus)
			body.needKeyFocus();
	}

	public void keyFocusLost() {
		super.keyFocusLost();
	}

	public void setEnterAndMouseProc(Runnable proc) {
		body.setEnterAndMouseProc(proc);
	}
		
}
