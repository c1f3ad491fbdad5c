/*
 * Fills an element's background in the color named by its fill-color parameter; a fill type of 0
 * draws nothing. The rectangle uses the element's absolute position, scaled to the screen, so
 * width and height are differences of the scaled corners.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugin;
import qline.scm.Graphics;

public class QtPlugRectanglePainter extends QtPlugin implements QtPlugPaintClient {
  public void paint(QtElement e,Graphics g) {
    // fill type 0 means no background
    if(e.getParamInt(QtConst.PARAM_BG_FILL_TYPE)==0) return;
    g.setColor(QtConst.getColor(e.getParamString(QtConst.PARAM_BG_FILL_COLOR)));
    g.fillRect(paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)),
               paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)),
               paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)+e.getParamDouble(QtConst.PARAM_WIDTH)) -
               paintS.scalePosX(e.getParamDouble(QtConst.PARAM_ABSOLUTE_X)),
               paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)+e.getParamDouble(QtConst.PARAM_HEIGHT)) -
               paintS.scalePosY(e.getParamDouble(QtConst.PARAM_ABSOLUTE_Y)));
  }
  public void paintAfterKids(QtElement e,Graphics g) {
  }
}
