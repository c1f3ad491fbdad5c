package qline.win.bricks;

import qline.basics.Action;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.win.ColorScheme3d;
import qline.win.Win;

/** Button.*;
 * Beschreibung:   Button that can use Param as Label.*;
 */

public class Button extends AbstractButton {
    protected Font font;
    protected FontMetrics fm;
    /**
     * If the Param is null or holds null, the action's label is shown.
     */
    protected Param label = null;   //Kann frei sein!
    private String shortcutLabel;

    /** Creates button labelled with the label of the action.
     */
    public Button(Action a) {
        this(a, null);
    }

    /** Creates button with given Param, which overrides Basis-Text of action.
     */
    public Button(Action a, Param p) {
        super(a);
        label = p;
        shortcutLabel = null;
        if (label != null)
            label.addChangeProc(new MethodProc(this, "_changeLabel"));
        setFont(Win.DEFAULT_FONT);
        setIsFocusTraversable(true);
    }

    public void setFont(Font font) {
        this.font = font;
        fm = Win.getScreenFontMetrics(font);
        doRecount();
    }

    public void setShortcutLabel(String label) {
        shortcutLabel = label; //Teil der Beschriftung, der unterstrichen wird
        needPaint();
    }

    /** Used for Layout-Process.*/
    protected void doCountPrefSize() {
        // Preferred size is measured from the action's label, even when a label Param is set.
        // Example: a 50 px label with ascent 10 and descent 3 gives 64 x 19.
        int w = fm.getWidth(action.getLabel())
                + 14;
        int h = fm.getAscent() + fm.getDescent()
                + 6;
        setPrefSize(new Dimension(w, h));
    }

    /** Zeichnet die zentrierte Beschriftung, bei inaktiver Action grau,
     * und unterstreicht ggf. das Kuerzel.*/
    protected void paintBody(Graphics g, ColorScheme3d col, int dx, int dy) {
        g.setFont(font);                                  //Button mit Label
        Dimension size = getSize();
        String label = this.label != null && this.label.get() != null ? this.label.getString() : action.getLabel();
        int labelWidth = fm.getWidth(label);
        int labelHeight = fm.getAscent() + fm.getDescent();
        int x = dx + (size.getW() - labelWidth) / 2;
        // Baseline is the top of the vertically centred text box plus the ascent.
        int y = dy + (size.getH() - labelHeight) / 2 + fm.getAscent();
        if (action.isEnabled()) {                                   //aktiver Button
            g.setColor(Win.CONTROL_TEXT_COLOR);                           //only text, no frame!
            g.drawString(label, x, y);
        } else {                                                    //button not active, grey label
            // A disabled button draws a highlight copy offset by 1,1 under the shadow text.
            g.setColor(color.getHighlight());
            g.drawString(label, x + 1, y + 1);
            g.setColor(color.getShadow());
            g.drawString(label, x, y);
        }
        if (shortcutLabel != null) {
            // Matched without regard to case. Only the first occurrence is underlined, 1 px below
            // the baseline. Nothing is drawn if there is no match.
            String bigLabel = label.toUpperCase();
            int start = bigLabel.indexOf(shortcutLabel.toUpperCase());
            if (start != -1) {
                int xstart = x + fm.getWidth(label.substring(0, start));
                String shortcutstr = label.substring(start, start + shortcutLabel.length());
                int xlen = fm.getWidth(shortcutstr);
                y++;
                g.drawLine(xstart, y, xstart + xlen - 1, y);
            }
        }
    }

    public void _changeLabel() { //Change of label param
        needPaint();
    }

}
