/*
 * Line-button resizer whose value reads and writes go through the QtPlugCornerButton E helpers
 * with the shared paramsS; writes also pass layoutS.
 */
package qline.qtenberg.plugin;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;

public class QtPlugResizerE extends QtPlugLineButton {
  
  public boolean init (ReadOnlyRecord r, String name, QtEngine e) {
    // The three puts replace any orientation and paint-span values in the supplied record before
    // the parent init reads it.
    Record r2 = new Record(r);
    r2.put(FIELD_ORIENTATION, 0);
    r2.put(FIELD_PAINT_START, QtConst.PARAM_ABSOLUTE_Y);
    r2.put(FIELD_PAINT_LENGTH, QtConst.PARAM_HEIGHT);
    return super.init(r2, name, e);
  }
  
  protected void setValue (QtElement e, double val) {
    QtPlugCornerButton.setValueE(e, paramsS, val, layoutS);
  }
  
  protected double getValue (QtElement e) {
    return QtPlugCornerButton.getValueE(e, paramsS);
  }
}
