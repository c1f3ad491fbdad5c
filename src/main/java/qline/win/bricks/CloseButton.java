/*
 * Draws a square button with a cross and runs its Action when the left mouse button is released
 * over it. Mouse-over and button changes move it through four states. setState repaints on each
 * real change and fires the action only on the move from pressed-over to hover. Paint lowers the
 * frame and shifts the cross by one pixel while it is pressed over the button.
 */
package qline.win.bricks;

import qline.basics.Action;
import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;
import qline.scm.Input;

/** Ueberschrift:  CloseButton.java *;
 * Beschreibung:   Gibt schickes SchliessButton mit Kreuz*;
 */

public class CloseButton extends Canvas {
    private int state; //0=normal, 1=Maus darueber, 2=gedrueckt ausserhalb, 3=gedrueckt
    private int style;
    private ColorScheme3d color = Win.DEFAULT_COLOR_3D;
    private Action action;

    public CloseButton(Action a) {
        action = a;
        // Square preferred size, 4/3 of the default font size, e.g. 12 gives 16.
        int s = Win.DEFAULT_FONT_SIZE * 4 / 3;
        setPrefSize(new Dimension(s, s));
    }

    public void doRootSet() {
        super.doRootSet();
    }

    public void doRootRemove() {
        // Resets directly instead of through setState, so leaving the root never fires the action
        // or repaints.
        state = 0;
        super.doRootRemove();
    }

    private void setState(int newState) {
        // Repeating the current state is a no-op, so the action fires once per transition.
        if (state == newState) return;
        // The action fires only on the transition 3 to 1, meaning button Input.MOUSE_LEFT is released while over
        // the button. It runs before the state changes and before the repaint.
        if ((state == 3) && (newState == 1))
            action.run();
        state = newState;
        needPaint();
    }

    protected void doMouseOverChange() {
        super.doMouseOverChange();
        if (isMouseOver()) {
            if (state == 0) {
                // Entering with a button held does not show hover; the state stays 0.
                if (getMouseButton() == 0)
                    setState(1);
            } else if (state == 2) {
                // Leaving while pressed goes from 3 to 2 and returning goes back to 3, so dragging
                // out and back in keeps the press.
                setState(3);
            }
        } else {
            if (state == 1) {
                setState(0);
            } else if (state == 3) {
                setState(2);
            }
        }
    }


    protected void doMouseButtonChange() {
        super.doMouseButtonChange();
        if (state == 0) {
            if (isMouseOver() && getMouseButton() == 0) {
                setState(1);
            }
        } else if (state == 1) {
            if (getMouseButton() == Input.MOUSE_LEFT) {
                setState(3);
            } else if (getMouseButton() != 0) {
                // Any button other than left cancels the hover state.
                setState(0);
            }
        } else if (state == 2) {
            // Pressed outside: once the left button is no longer the one held, the press is
            // dropped, so a release outside never fires.
            if (getMouseButton() != Input.MOUSE_LEFT) {
                setState(0);
            }
        } else if (state == 3) {
            if (getMouseButton() == 0) {
                setState(1); //Loslassen ueber dem Button loest die Action aus
            } else if (getMouseButton() != Input.MOUSE_LEFT) {
                setState(0);
            }
        }

    }

    public void paint(Graphics g) {
        super.paint(g);
        int w = getSize().getW();
        int h = getSize().getH();
        int y = 0;
        // The drawn square uses the width and is centered vertically when the area is taller than
        // wide.
        if (w < h) {
            y = (h - w) >> 1;
            h = w;
        }
        int style = Graph3d.RAISED_BUTTON;
        if (state == 3) style = Graph3d.LOWERED_BUTTON;
        Graph3d.draw3dButton(g, 0, y, w, h, style, color);
        g.setColor(color.getDkShadow());
        // When pressed, the cross shifts 1 px right and down to match the lowered frame.
        int d = state == 3 ? 1 : 0;
        // Two pairs of adjacent lines form 2 px thick diagonals, inset 4 to 6 px from the edges.
        g.drawLine(d + 4, d + y + 4, d + w - 6, d + y + h - 6);
        g.drawLine(d + 5, d + y + 4, d + w - 5, d + y + h - 6);
        g.drawLine(d + w - 6, d + y + 4, d + 4, d + y + h - 6);
        g.drawLine(d + w - 5, d + y + 4, d + 5, d + y + h - 6);
    }

}
