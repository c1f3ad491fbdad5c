/*
 * Overpaints an element's print area with a translucent yellow rectangle (alpha 60 of 255) and a
 * translated label near its top-left corner. Both corners are scaled separately and then
 * subtracted, so width and height come out in screen pixels at the current zoom.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugOverpaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Color;
import qline.scm.Graphics;

public class QtPlugPrintAreaPainter extends QtPlugin implements QtPlugOverpaintClient {
  public void overpaint(QtElement e,Graphics g) {
    g.setColor(new Color(new java.awt.Color(255,255,0,60)));
    g.fillRect(paintS.scalePosX(e.getParamDouble(QtConst.PARAM_X)),paintS.scalePosY(e.getParamDouble(QtConst.PARAM_Y)),
               paintS.scalePosX(e.getParamDouble(QtConst.PARAM_X)+e.getParamDouble(QtConst.PARAM_WIDTH)) -
               paintS.scalePosX(e.getParamDouble(QtConst.PARAM_X)),
               paintS.scalePosY(e.getParamDouble(QtConst.PARAM_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT)) -
               paintS.scalePosY(e.getParamDouble(QtConst.PARAM_Y)));
    g.setColor(QtConst.COLOR_TEXT_OVERPAINT);
    g.setFont(QtConst.FONT_OVERPAINT);
    // The offset of 4 right and 15 down from the scaled corner places the label inside the
    // rectangle.
    g.drawString(QtConst.translate("Obszar wylewania"),paintS.scalePosX(e.getParamDouble(QtConst.PARAM_X))+4,paintS.scalePosY(e.getParamDouble(QtConst.PARAM_Y))+15);
  }
}
