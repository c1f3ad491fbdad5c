/*
 * Provides an arrow button that runs updateProc repeatedly while the left mouse button is held
 * over it. The mouse handlers move state among 0 (idle), 1 (cursor over, no button), 2 (left
 * button held, cursor away) and 3 (left button held over the button). Entering state 3 runs one
 * step at once and starts the timer built around this object, and leaving state 3 stops it.
 * doResize builds the arrow triangle for the style, and paint draws it over a 3D button.
 */
package qline.win.graph_conductors;

import java.awt.Polygon;

import qline.application.Application;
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
 * Кнопка прокрутки.
 * <p>
 * Кнопка прокрутки - кнопка "автоповтора": при удержании ее нажатой она
 * многократно выполняет заданное действие. Для автоматического повтора
 * используется таймер.
 *
 * @see ScrollBar
 * @see Timer
 */
public class DragScrollButton extends Canvas implements Runnable {

    public static final int DOWN = 5431;
    public static final int UP = 754;
    public static final int LEFT = 5123;
    public static final int RIGHT = 123;

    private int state;
    private Polygon fig;
    private int style;
    private Timer timer;
    private int inc;
    private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
    private Runnable updateProc;

    /**
     * @param updateProc метод, осуществляющий смену значения.
     * @param style      определяет формы и размеры элементов кнопки; допустимые значения -
     *                   UP, DOWN, RIGHT, LEFT.
     */
    public DragScrollButton(Runnable updateProc, int style) {
        this.updateProc = updateProc;
        this.style = style;
        setPrefSize(new Dimension(ScrollBar.DEF_SIZE, ScrollBar.DEF_SIZE));
        inc = Application.app.getAppParams().getInt("ScrollBarValue", 1);
        if ((style == UP) || (style == LEFT)) {
            inc *= -1;
        } else if ((style == DOWN) || (style == RIGHT)) {
            inc *= 1;
        }
    }

    /**
     * The timer exists only while the button is attached to a root and uses that root's procedure
     * queue. setState(3) relies on it, so repeating can start only after this call.
     */
    public void doRootSet() {
        super.doRootSet();
        timer = new Timer(getRoot().getProcQueue(), this);
    }

    public void doRootRemove() {
        // Stopping the timer and resetting state to 0 keeps a detached button from repeating, and
        // it starts idle if attached again.
        timer.stop();
        timer = null;
        state = 0;
        super.doRootRemove();
    }

    /**
     * Выполняет один шаг прокрутки.
     */
    public void run() {
        updateProc.run();
    }

    private void setState(int newState) {
        // A repeated state returns early, so a duplicate event neither runs an extra step nor
        // restarts the timer.
        if (state == newState) {
            return;
        }
        if (newState == 3) {
            // The first step runs immediately on the press, before the timer takes over the
            // repeats.
            run();
            timer.execute(500L, 10L);
        } else if (state == 3) {
            timer.stop();
        }
        state = newState;
        needPaint();
    }

    protected void doResize() {
        super.doResize();
        Dimension size = getSize();
        int w = size.getW();
        // An even width is reduced by one before the points are placed at 20% and 80% of each
        // side. For w = 16 and h = 16, an UP arrow gets x points 8, 3 and 12 and y points 3, 12
        // and 12.
        if ((w & 1) != 1) {
            w--;
        }
        int h = size.getH();
        // fig stays null until the first resize, and draw reads it, so the button must be sized
        // before it is painted.
        if (style == UP) {
            fig = new Polygon(new int[]{w / 2 + 1, (int) (0.2 * w), w - (int) (0.2 * w)},
                    new int[]{(int) (0.2 * h), (int) (0.8 * h), (int) (0.8 * h)}, 3);
        } else if (style == DOWN) {
            fig = new Polygon(new int[]{w / 2, (int) (0.2 * w), w - (int) (0.2 * w)},
                    new int[]{(int) (0.8 * h), (int) (0.2 * h) + 1, (int) (0.2 * h) + 1}, 3);
        } else if (style == LEFT) {
            fig = new Polygon(new int[]{(int) (0.2 * w), (int) (0.8 * w), (int) (0.8 * w)},
                    new int[]{h / 2, (int) (0.2 * h), h - (int) (0.2 * h) - 1}, 3);
        } else if (style == RIGHT) {
            fig = new Polygon(new int[]{(int) (0.8 * w), (int) (0.2 * w) + 1, (int) (0.2 * w) + 1},
                    new int[]{h / 2, (int) (0.2 * h), h - (int) (0.2 * h)}, 3);
        }
    }

    protected void doMouseOverChange() {
        super.doMouseOverChange();
        if (isMouseOver()) {
            if (state == 0) {
                // Entering with a button already held does not highlight, so a press that began
                // elsewhere cannot start repeating here.
                if (getMouseButton() == 0) {
                    setState(1);
                }
            } else if (state == 2) {
                // Returning over the button while still holding the left button resumes repeating
                // with another immediate step.
                setState(3);
            }
        } else {
            if (state == 1) {
                setState(0);
            } else if (state == 3) {
                // Leaving while repeating pauses in state 2, which remembers the hold so that
                // re-entering can resume.
                setState(2);
            }
        }
    }

    protected void doMouseButtonChange() {
        super.doMouseButtonChange();
        if (state == 0) {
            if (isMouseOver() && (getMouseButton() == 0)) {
                setState(1);
            }
        } else if (state == 1) {
            if (getMouseButton() == Input.MOUSE_LEFT) {
                // Button Input.MOUSE_LEFT alone while hovering starts repeating. Any other button combination
                // returns the button to idle.
                setState(3);
            } else if (getMouseButton() != 0) {
                setState(0);
            }
        } else if (state == 2) {
            if (getMouseButton() != Input.MOUSE_LEFT) {
                // In state 2, releasing or switching buttons cancels the press without running
                // another step.
                setState(0);
            }
        } else if (state == 3) {
            if (getMouseButton() == 0) {
                // Releasing over the button stops repeating and returns to the hover state.
                setState(1);
            } else if (getMouseButton() != Input.MOUSE_LEFT) {
                setState(0);
            }
        }
    }

    private void draw(Graphics g, int buttonStyle, int pos) {
        Dimension size = getSize();
        int w = size.getW();
        int h = size.getH();
        Graph3d.draw3dButton(g, 0, 0, w, h, buttonStyle, color);
        g.setColor(Color.BLACK);
        // pos shifts the arrow, so a pressed button draws it one pixel down and to the right.
        g.translate(pos, pos);
        g.fillPolygon(fig.xpoints, fig.ypoints);
    }

    public void paint(Graphics g) {
        super.paint(g);
        // States 0, 1 and 2 look the same; only state 3 is drawn lowered.
        if (state == 0) {
            draw(g, Graph3d.RAISED_TOOLBAR, 0);
        } else if (state == 1) {
            draw(g, Graph3d.RAISED_TOOLBAR, 0);
        } else if (state == 2) {
            draw(g, Graph3d.RAISED_TOOLBAR, 0);
        } else if (state == 3) {
            draw(g, Graph3d.LOWERED_TOOLBAR, 1);
        }
    }
}
