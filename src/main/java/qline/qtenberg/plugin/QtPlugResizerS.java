/*
 * Line-button resizer whose value reads and writes go through the QtPlugCornerButton S helpers
 * with the shared paramsS; writes also pass layoutS.
 */
package qline.qtenberg.plugin;

import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtEngine;

public class QtPlugResizerS extends QtPlugLineButton {
  
  public boolean init (ReadOnlyRecord r, String name, QtEngine e) {
    // Same setup as the N resizer: orientation 1 and a span along absolute X and width override
    // the supplied record before the parent init.
    Record r2 = new Record(r);
    r2.put(FIELD_ORIENTATION, 1);
    r2.put(FIELD_PAINT_START, QtConst.PARAM_ABSOLUTE_X);
    r2.put(FIELD_PAINT_LENGTH, QtConst.PARAM_WIDTH);
    return super.init(r2, name, e);
  }
  
  protected void setValue (QtElement e, double val) {
    QtPlugCornerButton.setValueS(e, paramsS, val, layoutS);
  }
  
  protected double getValue (QtElement e) {
    return QtPlugCornerButton.getValueS(e, paramsS);
  }
}
