/*
 * Line-button resizer whose value reads and writes go through the QtPlugCornerButton N helpers
 * with the shared paramsS; writes also pass layoutS.
 */
package qline.qtenberg.plugin;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;

public class QtPlugResizerN extends QtPlugLineButton {
  
  public boolean init (ReadOnlyRecord r, String name, QtEngine e) {
    // Before the parent init runs, orientation is forced to 1 and the painted span to absolute X
    // and width, overriding the supplied record.
    Record r2 = new Record(r);
    r2.put(FIELD_ORIENTATION, 1);
    r2.put(FIELD_PAINT_START, QtConst.PARAM_ABSOLUTE_X);
    r2.put(FIELD_PAINT_LENGTH, QtConst.PARAM_WIDTH);
    return super.init(r2, name, e);
  }
  
  protected void setValue (QtElement e, double val) {
    QtPlugCornerButton.setValueN(e, paramsS, val, layoutS);
  }
  
  protected double getValue (QtElement e) {
    return QtPlugCornerButton.getValueN(e, paramsS);
  }
}
