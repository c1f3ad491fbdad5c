/*
 * Label that fills its whole area with the window color and draws its text horizontally centered,
 * in a dialog font of the given size.
 */
package qline.win.bricks;

import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.win.Win;

public class CenterLabel extends Label {
    public CenterLabel(String s, int size) {
        super(s);
        font = new Font(Win.DIALOG_FONT, 0, size);
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Win.WINDOW_AREA_COLOR);
        g.fillRect(0, 0, getSize().getW(), getSize().getH());
        g.setFont(font);
        g.setColor(getTextColor());
        FontMetrics fm = getFontMetrics();
        int fofs = fm.getWidth(getText());
        fofs = (getSize().getW() - fofs) / 2;
        // A text wider than the area would get a negative offset; e.g. width 100 and text 120 give
        // -10, clamped to the gap width.
        if (fofs < gap.getW()) fofs = gap.getW();
        g.drawString(getText(), fofs, fm.getAscent() + gap.getH());
    }

}
