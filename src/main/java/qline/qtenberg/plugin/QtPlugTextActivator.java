/*
 * Gives text elements inside a cell a click distance that stays just under the button tolerance
 * across their whole area. Outside the bounds, or when the element has no cell father, the
 * distance is twice the tolerance.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugButtonClient;
import qline.qtenberg.QtPlugin;

public class QtPlugTextActivator extends QtPlugin implements QtPlugButtonClient {

  public void setHighlight(QtElement e, boolean highlight) {
  }

  protected double getPaintStartX(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_X);
  }

  protected double getPaintStartY(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_Y);
  }

  protected double getPaintStopX(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_X) + e.getParamDouble(PARAM_WIDTH);
  }

  protected double getPaintStopY(QtElement e) {
    return e.getParamDouble(PARAM_ABSOLUTE_Y) + e.getParamDouble(PARAM_HEIGHT);
  }

  public int getCursor(QtElement e) {
    return 2;
  }

  public double getDistance(QtElement e, double x, double y) {
    if (!e.hasCellFather()) return buttonS.getClickTolerance() * 2;
    double x1 = getPaintStartX(e);
    double y1 = getPaintStartY(e);
    double x2 = getPaintStopX(e);
    double y2 = getPaintStopY(e);
    if (x1 <= x && x <= x2 && y1 <= y && y <= y2)
      return buttonS.getClickTolerance() * (0.9 + e.getParamDouble(PARAM_WIDTH) / 10000 + e.getParamDouble(PARAM_HEIGHT) / 10000);
    return buttonS.getClickTolerance() * 2;
  }

  /**
   * Push, release and drag do nothing.
   */
  public void push(QtElement e, double x, double y) {
  }

  public void release(QtElement e) {
  }

  public void mouseDrag(QtElement e, double startx, double starty, double posx, double posy) {
  }


}
