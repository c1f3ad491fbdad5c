/*
 * Corner-button resizer that maps its X position onto the QtPlugCornerButton W helpers and its Y
 * position onto the N helpers, all sharing paramsS.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtElement;

public class QtPlugResizerNW extends QtPlugCornerButton {
  
  protected double getPosX (QtElement e) {
    return QtPlugCornerButton.getValueW(e, paramsS);
  }
  
  protected double getPosY (QtElement e) {
    return QtPlugCornerButton.getValueN(e, paramsS);
  }
  
  /**
   * Setters also hand over layoutS; getters read only paramsS.
   */
  protected void setPosX (QtElement e, double val) {
    QtPlugCornerButton.setValueW(e, paramsS, val, layoutS);
  }
  
  protected void setPosY (QtElement e, double val) {
    QtPlugCornerButton.setValueN(e, paramsS, val, layoutS);
  }
  
  public int getCursor (QtElement e) {
    return 6; // north-west resize cursor
  }
  
}
