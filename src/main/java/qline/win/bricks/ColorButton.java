/*
 * Button that draws a filled circle in a given color, ringed in the control text color, to the
 * left of its label; a null color leaves the circle out. The label comes from the label Param when
 * that holds a value, otherwise from the action. The preferred width adds the button height to
 * make room for the circle.
 */
package qline.win.bricks;

import qline.basics.Action;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.ColorScheme3d;
import qline.win.Win;

/** ColorButton.*;
 * Beschreibung:   Button mit farbigem Kreis vor der Beschriftung.*;
 */

public class ColorButton extends Button {
    protected Color c = null;

    public ColorButton(Action a, Color color) {
        super(a);
        c = color;
    }

    /** Used for Layout-Process.*/
    protected void doCountPrefSize() {
        String label = this.label != null && this.label.get() != null ? this.label.getString() : action.getLabel();
        int w = fm.getWidth(label)
                + 14;
        int h = fm.getAscent() + fm.getDescent() + 6;
        // Extra width for the circle equals the height, e.g. a 60 px label with height 20 gives 60
        // + 14 + 20 = 94.
        w += h;
        setPrefSize(new Dimension(w, h));
    }

    /** Zeichnet den Farbkreis und die Beschriftung, bei inaktiver Action grau.*/
    protected void paintBody(Graphics g, ColorScheme3d col, int dx, int dy) {
        g.setFont(font);                                  //Button mit Label
        Dimension size = getSize();
        String label = this.label != null && this.label.get() != null ? this.label.getString() : action.getLabel();
        int labelWidth = fm.getWidth(label);
        int labelHeight = fm.getAscent() + fm.getDescent();
        int h = size.getH();
        // Diameter is two thirds of the height with an h / 6 inset, e.g. h = 24 gives a 16 px
        // circle at 4, 4.
        int ovalsize = 2 * h / 3;
        int x = h;
        int y = dy + (size.getH() - labelHeight) / 2 + fm.getAscent();
        if (c != null) {
            g.setColor(Win.CONTROL_TEXT_COLOR);
            g.fillOval(h / 6, h / 6, ovalsize, ovalsize);
            g.setColor(c);
            // The inner circle is 1 px smaller on each side, leaving a ring in the control text
            // color.
            g.fillOval(h / 6 + 1, h / 6 + 1, ovalsize - 2, ovalsize - 2);
        }
        if (action.isEnabled()) {                                   //aktiver Button
            g.setColor(Win.CONTROL_TEXT_COLOR);                           //only text, no frame!
            g.drawString(label, x, y);
        } else {                                                    //button not active, grey label
            g.setColor(color.getHighlight());
            g.drawString(label, x + 1, y + 1);
            g.setColor(color.getShadow());
            g.drawString(label, x, y);
        }
    }
}
