/*
 * Corner-button resizer that maps its X position onto the QtPlugCornerButton E helpers and its Y
 * position onto the S helpers, all sharing paramsS.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtElement;

public class QtPlugResizerSE extends QtPlugCornerButton {
  
  protected double getPosX (QtElement e) {
    return QtPlugCornerButton.getValueE(e, paramsS);
  }
  
  protected double getPosY (QtElement e) {
    return QtPlugCornerButton.getValueS(e, paramsS);
  }
  
  /**
   * Setters also hand over layoutS; getters read only paramsS.
   */
  protected void setPosX (QtElement e, double val) {
    QtPlugCornerButton.setValueE(e, paramsS, val, layoutS);
  }
  
  protected void setPosY (QtElement e, double val) {
    QtPlugCornerButton.setValueS(e, paramsS, val, layoutS);
  }
  
  public int getCursor (QtElement e) {
    return 5; // south-east resize cursor
  }
}
