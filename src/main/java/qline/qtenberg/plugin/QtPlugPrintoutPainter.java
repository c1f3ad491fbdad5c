/*
 * Paints a fixed prompt text in the overpaint text color at pixel (20,20), unscaled, before the
 * element's kids; nothing is drawn after them.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;

public class QtPlugPrintoutPainter extends QtPlugin implements QtPlugPaintClient {
  public void paint(QtElement e,Graphics g) {
    g.setColor(QtConst.COLOR_TEXT_OVERPAINT);
    g.drawString("PRINTOUT VIEW - PLEASE CLICK ON BUTTON",20,20);
  }
  public void paintAfterKids(QtElement e,Graphics g) {
  }
}
