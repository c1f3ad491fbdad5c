/*
 * Wraps the calendar body with a delayed description bubble. Mouse events go through this
 * conductor, then a PositionResolver, then a PopupPainter, then the body. Pressing, entering, or
 * moving onto another day restarts a one-shot timer, and leaving stops it and hides the bubble.
 * When the timer fires, showDesc fetches the body's description for the day under the mouse and
 * hands it to the PopupPainter. The PopupPainter sizes and places the bubble near the pointer and
 * fades it in over TIME_SHOWUP milliseconds.
 */
package qline.win.bricks.calendar;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.BasicGraphConductor;
import qline.scm.BasicMouseConductor;
import qline.scm.BasicPopupConductor;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.Timer;
import qline.win.Win;

public class BubbleDesc extends BasicMouseConductor {

	public static final String PARAM_BUBBLE = "BubbleDesc";
	public static final String PARAM_WAIT_TIME = "WaitTime";
	public static final String PARAM_SECOND_WAIT_TIME = "SecondWaitTime";
	public static final String PARAM_SHOWUP_TIME = "ShowupEffectTime";
	public static final String PARAM_TOOLBAR_WAIT_TIME = "ToolbarWaitTime";
	public static final String PARAM_MENU_WAIT_TIME = "MenuWaitTime";
	
	public static final Font FONT = new Font(Win.SANS_SERIF_FONT, 0, 11);
	public static final int MARGIN = 4;
	/**
	 * Read from the "BubbleDesc" record in the application parameters, with a default of 500 ms
	 * when the key is absent.
	 */
	public static final int TIME_SHOWUP = ((ReadOnlyRecord)Application.app.getAppParams().get(PARAM_BUBBLE, new Record())).getInt(PARAM_SHOWUP_TIME, 500);
	public static final int MAX_COLOR = 235;

	/**
	 * Delay passed to the timer before the bubble appears; the one-argument constructor reads it
	 * from the parameters, with a default of 1000.
	 */
	public int WAIT_TIME;

	private Timer t;

	private boolean showing;
	private PopupPainter pe;
	private PositionResolver pr;
	private CalendarBody body;
	/**
	 * Day number last seen under the mouse, compared on each move to spot when the pointer crosses
	 * into another day.
	 */
	private long actDay = 0;

	public BubbleDesc(CalendarBody body, int time) {
		showing = false;
		WAIT_TIME = time;
		this.body = body;
		// The timer runs showDesc through the application's proc queue, not directly from the
		// mouse handler.
		t = new Timer(Application.app.getProcQueue(), new MethodProc(this, "showDesc"));
		pr = new PositionResolver();
		pe = new PopupPainter();
		// Builds the chain this → pr → pe → body, so pr can report the absolute position that the
		// popup uses to place the bubble.
		pe.setChild(body);
		pr.setChild(pe);
		setChild(pr);
	}

	public BubbleDesc(CalendarBody body) {
		this(body, ((ReadOnlyRecord)Application.app.getAppParams().get(PARAM_BUBBLE, new Record())).getInt(PARAM_WAIT_TIME, 1000));
	}

	public void mousePress(int button) {
		super.mousePress(button);
		resetTimer();
	}

	public void mouseEnter(Point point) {
		super.mouseEnter(point);
		resetTimer();
	}

	public void mouseExit() {
		super.mouseExit();
		stopTimer();
	}

	/**
	 * Hides any visible bubble and restarts the countdown, so a bubble appears only after the
	 * pointer rests for WAIT_TIME.
	 */
	private void resetTimer() {
		if (showing)
			hideDesc();
		t.executeOnce(WAIT_TIME);
	}

	public void mouseClick(int buttons, int clickCount) {
		super.mouseClick(buttons, clickCount);
	}

	public void mouseMove(Point point) {
		super.mouseMove(point);
		body.recountMouseOverData();
		// The timer restarts only when the day under the pointer changes; moving within one day
		// keeps the running countdown.
		if (actDay != body.getMouseOverDay())
			resetTimer();
		actDay = body.getMouseOverDay();
	}
	
	public Point getMousePos() {
		return this.getMousePoint(); 
	}

	private void stopTimer() {
		t.stop();
		if (showing)
			hideDesc();
	}

	public void showDesc() {
		body.recountMouseOverData();
		// showing stays false when the body has no description, because pe.showDesc returns false
		// for null.
		showing = pe.showDesc(body.getCurrentDesc());
	}
	
	public void hideDesc() {
		pe.hideDesc();
		showing = false;
	}
	
	/**
	 * Only hides the bubble; the next showDesc fetches the description again.
	 */
	public void updateDesc() {
		hideDesc();
	}

	public void doRootRemove() {
		// Hiding first releases the overpainted area before the conductor leaves the tree.
		hideDesc();
		super.doRootRemove();
	}

	public class PopupPainter extends BasicPopupConductor {
		Array lines;
		Array lengths;
		int lengthmax;
		int x, y, w, h, fontHeight, fontAscent;
		long timestart;
		boolean visible = true;
		/**
		 * Splits desc at each '\n' and measures each line. The appended "\n" makes the last line
		 * get flushed: "Ab\nC" gives the lines "Ab" and "C". The width is the widest line plus
		 * 2*MARGIN, and the height is the line count times the font height plus 2*MARGIN.
		 */
		public boolean showDesc(String desc) {
			if (desc == null)
				return false;
			timestart = System.currentTimeMillis();
			String line = "";
			int i = 0;
			desc += "\n";
			lines = new Array();
			lengths = new Array();
			lengthmax = 0;
			while (i < desc.length()) {
				if (desc.charAt(i) == '\n') {
					lines.add(line);
					int length = Win.getScreenFontMetrics(FONT).getWidth(line);
					lengths.add(length);
					lengthmax = Math.max(lengthmax, length);
					line = "";
				} else {
					line += desc.charAt(i);
				}
				i++;
			}
			w = lengthmax + 2 * MARGIN;
			fontHeight = Win.getScreenFontMetrics(FONT).getHeight();
			fontAscent = Win.getScreenFontMetrics(FONT).getAscent();
			h = fontHeight * lines.getSize() + 2 * MARGIN;
			Point ps = BubbleDesc.this.pr.getPosition();
			Point p = BubbleDesc.this.getMousePos();
			BubbleDesc.this.pr._getSize();
			x = ps.getX() + p.getX();
			// The bubble sits at the pointer's absolute position, 15 pixels below it.
			y = ps.getY() + p.getY() + 15;
			Dimension d = getPopupSheet();
			// keep the bubble inside the popup sheet
			if (x + w >= d.getW()) {
				x -= w;
			}
			if (y + h >= d.getH()) {
				y = y - h - 30;
			}
			visible = true;
			super.needOverpaint(new Rectangle(x, y, w, h));
			return true;
		}

		public void hideDesc() {
			visible = false;
			super.dontOverpaint(new Rectangle(x, y, w, h));
		}
		
		public void repaint() {
			if (hasRoot()) 
				needOverpaint(new Rectangle(x, y, w, h));
		}

		public void overpaint(Graphics g) {
			if(!visible)
				return;
			// t is the time since showDesc, capped at TIME_SHOWUP. Below the cap, repaint is
			// reposted every 20 ms so the fade keeps advancing.
			long t = System.currentTimeMillis() - timestart;
			// fade-in: repaint until the show-up time has passed
			if (t > TIME_SHOWUP) {
				t = TIME_SHOWUP;
			} else {
				Application.app.getProcQueue().postProc(new MethodProc(this, "repaint"), 20);
			}
			// Alpha rises linearly to MAX_COLOR; for example, at t=250 of 500 it is 235*250/500 =
			// 117. Text is skipped while alpha is under 50.
			int c = (int) (MAX_COLOR * t / TIME_SHOWUP);
			java.awt.Color color = new java.awt.Color(250, 250, 160, c);
			g.setColor(new Color(color));
			g.fillRect(x, y, w, h);
			g.setFont(FONT);
			if (c < 50)
				return;
			// Text gray falls from 150 to 0 over the show-up time; at t=250 of 500, v is 75.
			int v = (int) (150 - 150 * t / TIME_SHOWUP);
			g.setColor(new Color(v, v, v));
			for (int i = 0; i < lines.getSize(); i++) {
				int l = lengths.getInt(i);
				String s = lines.getString(i);
				// Each line is centered in the widest line's width by offsetting it (lengthmax -
				// l)/2.
				g.drawString(s, x + MARGIN + (lengthmax - l) / 2, y + MARGIN
						+ fontAscent + i * fontHeight);
			}
		}
	}

	/**
	 * Exposes the absolute position and size of the wrapped area to the enclosing BubbleDesc.
	 */
	private class PositionResolver extends BasicGraphConductor {
		public Point getPosition() {
			return getAbsolutePosition();
		}

		public Dimension _getSize() {
			return getSize();
		}
	}

}
