/*
 * Paints a square box with a tick when the bound Param's int value is nonzero, and flips that
 * value between 0 and 1 on a space-key release or on a mouse release in state 2. A change listener
 * on the Param, registered only while attached to a root, triggers repaints. The box takes a
 * focus-tinted scheme while it has key focus and an inactive scheme when read-only. Mouse handling
 * keeps a small state value: entering sets it to 2 and leaving to 1, and a button release while it
 * is 2 toggles.
 */
package qline.win.bricks;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.FieldControl;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/** Zeichnet gefuellten Rahmen mit Haken im Inneren, entspricht Param.*;
 */

public class Checkbox extends Canvas implements FieldControl {
    private ColorScheme3d activeColor = new ColorScheme3d(Win.WINDOW_AREA_COLOR);
    /**
     * Scheme used for the box while it has key focus: the window color mixed with the focus color.
     */
    private ColorScheme3d focusedColor = new ColorScheme3d(Win.WINDOW_AREA_COLOR.mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
    private ColorScheme3d inactiveColor = new ColorScheme3d(Win.CONTROL_AREA_COLOR);
    private Param param;
    private Runnable paramChangeProc = new MethodProc(this, "doParamChange");
    /**
     * When changeVal is set, the next focus change toggles the Param once and clears it.
     */
    private boolean changeVal, readOnly;
    private Color textColor;
    private Color backgroundColor = Win.CONTROL_AREA_COLOR;
    /**
     * Mouse state: 2 means the next button release toggles, 1 means a release only resets it to 0.
     */
    protected int state;

    public Checkbox() {
        this(new Param());
        setState(0);
    }

    public Checkbox(Param p) {
        param = p;
        setReadOnly(false);
        changeVal = false;
        setState(0);
    }

    public Param getParam() {
        return param;
    }

    /** Cares for getting Info about Param.
     */
    protected void doRootSet() {
        super.doRootSet();
        param.addChangeProc(paramChangeProc);
        needPrefSize();
    }

    protected void doRootRemove() {
        param.removeChangeProc(paramChangeProc);
        super.doRootRemove();
    }

    public void doParamChange() {
        needPaint();
    }

    protected void doCountPrefSize() {
        Dimension unit = Win.DEFAULT_UNIT;
        // Width is (2 * unit height + unit width) / 3, e.g. an 8x18 unit gives 14x18.
        setPrefSize(new Dimension((2 * unit.getH() + unit.getW()) / 3, unit.getH()));
    }

    protected void paint(Graphics g) {
        int w = getSize().getW();
        int h = getSize().getH();
        int s = w;
        int x = 0;
        // The box side equals the width and is centered vertically, e.g. 14 wide and 18 high gives
        // y = 2.
        int y = (h - s) >> 1;
        ColorScheme3d col = readOnly ? inactiveColor : activeColor;
        g.setColor(backgroundColor);
        if (hasKeyFocus()) {
            g.setColor(backgroundColor.mixWith(Win.CONTROL_FOCUSED_AREA_COLOR(), Win.CONTROL_FOCUSED_AREA_MIX_FACTOR()));
            col = focusedColor;
        }
        g.fillRect(0, 0, w, h);
        Graph3d.draw3dButton(g, x, y, s, s, Graph3d.LOWERED_TOOLBAR, col);
        g.setColor(col.getDkShadow());
        if (hasKeyFocus()) {
            g.drawTransparentRect(x + 1, y + 1, s - 2, s - 2);
        }
        // Any nonzero int counts as checked.
        if (param.getInt(0) != 0) {
            x++;
            y++;
            s -= 2;
            // After the 1 px frame inset, boxes over 7 px shrink by an eighth on each side, e.g.
            // 14 becomes 12, then 10.
            if (s > 7) {
                int s8 = s / 8;
                x += s8;
                y += s8;
                s -= s8 * 2;
            }
            // d is a third of the side, rounded up when the remainder is 2 (s = 11 gives 4, s = 10
            // gives 3); the seven points trace a tick d thick across 3d pixels.
            int d = s / 3;
            if (s - (3 * d) == 2) d++;
            int d2 = d + d;
            int d3 = d + d + d;
            int[] xp = {x, x, x + d, x + d3, x + d3, x + d, x};
            int[] yp = {y + d, y + d2, y + d3, y + d, y, y + d2, y + d};
            g.fillPolygon(xp, yp);
        }
    }

    protected void doKeyFocusChange() {
        if (changeVal) {
            changeVal = false;
            param.set(param.getInt(0) == 0 ? 1 : 0);
        }
        needPaint();
    }

    protected void keyPress(int keyCode) {
        // Enter without modifiers moves focus forward, like Tab.
        if (keyCode == Input.VK_ENTER && getKeyModifiers() == 0) {                      //Tab
            traversFocusForward();
        }
    }

    protected void keyRelease(int keyCode) {
        // Read-only blocks toggling by key only; Enter still moves focus in keyPress.
        if (readOnly) return;
        if (keyCode == Input.VK_SPACE && getKeyModifiers() == 0) {                    //Space
            param.set(param.getInt(0) == 0 ? 1 : 0);
        }
    }

    public void setReadOnly(boolean b) {
        readOnly = b;
        // Read-only controls also leave the focus traversal order.
        setFocusTraversable(!b);
        needPaint();
    }

    public void setBackgroundColor(Color c) {
        // Only the active box scheme changes; backgroundColor, which fills the area, stays as it
        // was.
        activeColor = new ColorScheme3d(c);
        needPaint();
    }

    public void setPanelColor(Color c) {
    }

    public void setCapital(boolean b) {

    }

    public void setFCapital(boolean b) {

    }

    public void setTextColor(Color c) {

    }

    public void setFont(Font f) {

    }

    public Rectangle getAbsoluteRectangle() {
        return super.getAbsoluteRectangle();
    }

    protected void doMouseButtonChange() {
        super.doMouseButtonChange();
        if (readOnly) return;
        // A press first requests focus. Only button Input.MOUSE_LEFT, with focus already held and state 0, arms
        // the toggle.
        if (getMouseButton() != 0) {
            if (!hasKeyFocus()) {
                needKeyFocus();
            }
            if (hasKeyFocus() && (getMouseButton() == Input.MOUSE_LEFT) && state == 0) {
                setState(2);
            }
        } else {
            // A release toggles the value only when the state is 2; from state 1 it just returns
            // to 0.
            if (state == 2) {
                setState(0);
                param.set((param.getInt(0) == 0) ? 1 : 0);
            } else if (state == 1) {
                setState(0);
            }
        }
    }

    protected void doMouseOverChange() {
        if (isMouseOver()) {
            setState(2);
        } else {
            setState(1);
        }
    }

    protected void setState(int newState) {
        state = newState;
    }

}
