package qline.win.graph_conductors;

import java.awt.Polygon;

import qline.application.Application;
import qline.basics.MethodProc;
import qline.basics.Value;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Timer;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/**
 * Represents an active scroll button.
 */
public class ScrollButton extends Canvas 
implements Runnable {
	
	/** Scroll down */
	public static final int DOWN = 5431;
	
	/** Scroll up */
	public static final int UP = 754;
	
	/** Scroll left */
	public static final int LEFT = 5123;

	/** Scroll right */
	public static final int RIGHT = 123;

	private static final int NONE = 0;
	private static final int PRESSED_OUT = 1;
	private static final int PRESSED_IN = 2;
	private static final int SCROLLING = 3;
	
	private int state;
	private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
	private Value value;
	private Polygon fig;
	private int style;
	private Runnable updateProc = new MethodProc(this, "doUpdate");
	private Timer timer;

	private int inc;
	
	/**
	 * The arrow direction is fixed here; the step size comes from the "ScrollBarValue" application
	 * parameter (default 1) and is negated for UP and LEFT. For example, a parameter of 3 gives UP
	 * -3 and DOWN 3.
	 */
	public ScrollButton(Value value, int style) {
		this.value = value;
		this.style = style;
		
		setPrefSize(new Dimension(ScrollBar.DEF_SIZE, ScrollBar.DEF_SIZE));

		//biere hodnotu z parametru aplikace, znamenko podle stylu
		inc = Application.app.getAppParams().getInt("ScrollBarValue", 1);
		if (style == UP || style == LEFT) {
			inc= -1 * inc;
		} else if(style == DOWN || style == RIGHT) {
			inc= 1 * inc;
		}
	}

	/**
	 * The timer needs the root's process queue, so it can exist only between doRootSet and
	 * doRootRemove. The listener added here is removed in doRootRemove.
	 */
	public void doRootSet() {
		super.doRootSet();
		timer = new Timer(getRoot().getProcQueue(), this);
		value.addParamChangeProc(updateProc);
	}

	public void doRootRemove() {
		timer.stop();
		timer = null;
		// Resets to NONE so that the next attach starts idle.
		state = NONE;
		value.removeParamChangeProc(updateProc);
		super.doRootRemove();
	}
	
	public void doUpdate() {
		needPaint();
	}

	/**
	 * Runs once per timer tick and once at scroll start. The step is clamped through correctValue
	 * before it is stored.
	 */
	public void run() {
		int newValue = value.getValue() + inc;
		newValue = value.correctValue(newValue);
		value.setValue(newValue);
	}

	/**
	 * Keeps the mouse state machine. When the value can adjust by fewer than two positions, every
	 * request is dropped and any outline is cleared.
	 */
	private void setState(int newState) {
		if(state == newState) {
			return;
		}
		
		if(value.getAdjustableAmount() < 2) {
			//pokud nelze adjustovat ignoruje zadane zmacknuti, zrusi vsechny obrysy
			if(state != NONE) {
				if(state == SCROLLING) {
					timer.stop();
				}
				state = NONE;
				needPaint();
			}
			return;
		}

		if(newState == SCROLLING) {
			//spusti ihned, pak po 0.5s opakuje po 0.01s
			run();
			timer.execute(500, 10);
		} else if(state == SCROLLING) {
			//zastaveni casovace
			timer.stop();
		}

		state = newState;
		needPaint();
	}

	protected void doResize() {
		super.doResize();
		Dimension size = getSize();
		
		//obdelni se zkresli na liche kvuli pozicovani na stred
		int w = size.getW();
		// An even width is reduced by one so that w/2 is the exact centre. For example, 16 becomes
		// 15, so UP spans x 3..12 with its apex at 8.
		if((w & 1) != 1) {
			w--;
		}
		int h = size.getH();
		
		if(style == UP) {
			fig = new Polygon(
				new int[] {w/2+1, (int)(0.2*w), w-(int)(0.2*w)},
				new int[] {(int)(0.2*h), (int)(0.8*h), (int)(0.8*h)}, 3);
		} else if(style == DOWN) {
			fig = new Polygon(
				new int[] {w/2, (int)(0.2*w), w-(int)(0.2*w)},
				new int[] {(int)(0.8*h), (int)(0.2*h)+1, (int)(0.2*h)+1}, 3);
		} else if(style == LEFT){
			fig = new Polygon(
				new int[] {(int)(0.2*w), (int)(0.8*w), (int)(0.8*w)},
				new int[] {h/2, (int)(0.2*h), h-(int)(0.2*h)-1}, 3);
		} else if(style == RIGHT){
			fig = new Polygon(
				new int[] {(int)(0.8*w), (int)(0.2*w)+1, (int)(0.2*w)+1},
				new int[] {h/2, (int)(0.2*h), h-(int)(0.2*h)}, 3);
		}
	}

	/**
	 * Entering with no button held shows the hover outline. Leaving while SCROLLING pauses in
	 * PRESSED_IN, and re-entering with the button still held resumes SCROLLING.
	 */
	protected void doMouseOverChange() {
		super.doMouseOverChange();
		if(isMouseOver())	{
			if(state == NONE) {
				if(getMouseButton() == 0) {
					setState(PRESSED_OUT);
				}
			} else if (state == PRESSED_IN) {
				setState(SCROLLING);
			}
		} else {
			if(state == PRESSED_OUT) {
				setState(NONE);
			} else if(state == SCROLLING) {
				setState(PRESSED_IN);
			}
		}
	}

	/**
	 * Button Input.MOUSE_LEFT pressed while hovering starts scrolling. Releasing to 0 returns to hover, and any
	 * other button value resets to NONE.
	 */
	protected void doMouseButtonChange() {
		super.doMouseButtonChange();
		if(state == NONE) {
			if(isMouseOver() && getMouseButton() == 0) {
				setState(PRESSED_OUT);
			}
		} else if(state == PRESSED_OUT) {
			if(getMouseButton() == Input.MOUSE_LEFT) {
				setState(SCROLLING);
			} else if(getMouseButton() != 0) {
				setState(NONE);
			}
		} else if(state == PRESSED_IN) {
			if(getMouseButton() != Input.MOUSE_LEFT) {
				setState(NONE);
			}
		} else if(state == SCROLLING) {
			if(getMouseButton() == 0) {
				setState(PRESSED_OUT);
			} else if(getMouseButton() != Input.MOUSE_LEFT) {
				setState(NONE);
			}
		}
	}

	private void draw(Graphics g, int buttonStyle, int pos) {
		Dimension size = getSize();
		int w = size.getW();
		int h = size.getH();
		Graph3d.draw3dButton(g, 0, 0, w, h, buttonStyle, color);
		
		g.setColor(Color.BLACK);
		g.translate(pos, pos);
		g.fillPolygon(fig.xpoints, fig.ypoints);
		
		//vyznaceni jestli se dane kresleni menit nemeni (value.getAdjustableAmount() < 2), kdyz se ne, tak da trojuhlenik sede
		if (value.getAdjustableAmount() < 2) {
			g.translate(1, 1);
			g.setColor(color.getLtHighlight());
			g.fillPolygon(fig.xpoints, fig.ypoints);
			g.translate(-1, -1);
			g.setColor(color.getShadow());
			g.fillPolygon(fig.xpoints, fig.ypoints);
		}
		
	}

	/**
	 * Only SCROLLING looks pressed: it uses button style Graph3d.LOWERED_TOOLBAR and shifts the arrow one pixel. All
	 * other states draw the same way.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if(state == NONE) {
			draw(g, Graph3d.RAISED_TOOLBAR, 0);
		} else if(state == PRESSED_OUT) {
			draw(g, Graph3d.RAISED_TOOLBAR, 0);
		} else if(state == PRESSED_IN) {
			draw(g, Graph3d.RAISED_TOOLBAR, 0);
		} else if(state == SCROLLING) {
			draw(g, Graph3d.LOWERED_TOOLBAR, 1);
		}
	}

	/**
	 * Sets appopriate recognizable value of scrollBar
	 * @param inc value of scroolBar
	 */
	public void setScrollBarValue(int inc) {
		// Applies the same sign rule as the constructor, so callers pass a positive amount.
		if (style == UP || style == LEFT) {
			inc= -1 * inc;
		} else if(style == DOWN || style == RIGHT) {
			inc= 1 * inc;
		}
		this.inc = inc;
	}

}
