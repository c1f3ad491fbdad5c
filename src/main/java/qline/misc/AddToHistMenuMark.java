/*
 * Draws the mark shown beside add-to-history menu entries: five horizontal lines stacked near the
 * right edge of the canvas, sized from the font ascent.
 */
package qline.misc;

import qline.menu.MenuActionMark;
import qline.scm.FontMetrics;
import qline.scm.Graphics;

public class AddToHistMenuMark implements MenuActionMark {
    public static final MenuActionMark DEFAULT = new AddToHistMenuMark();
    
     public void paint(Graphics g, FontMetrics fm, int canvasWidth) {
        int y1 = fm.getDescent()+3;
        int y2 = y1 + fm.getAscent();
        int half = fm.getAscent()/2-1;
        int width = half + half;
        int x1 = canvasWidth-width-4;
        int x2 = x1+width;
        for (int i=0; i<5; i++) {
            int xl = i<=2 ? x1 : x1 + half;
            int xr = i>=2 ? x2 : x1 + half;
            int y = y1+(y2-y1)/5*i;
            g.drawLine(xl, y, xr, y);
        }
    }
}
