/*
 * Marks the looped range of a table's lines on screen and keeps the loop parameters within the
 * table's line count. A change to the loop count or position triggers a new layout, and each
 * proposed value passes through limitValue first. When the table is looped and not printed, paint
 * fills two translucent bands, LOOPER_BONUS high, at the top of the first looped line and the
 * bottom of the last, both as wide as the first line.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.qtenberg.ParamValidator;
import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugMethod;
import qline.qtenberg.QtPlugPaintClient;
import qline.qtenberg.QtPlugin;
import qline.qtenberg.ValidationInfo;
import qline.scm.Graphics;

public class QtPlugTablelineLooper extends QtPlugin implements QtPlugPaintClient, ParamValidator {

  public static double LOOPER_BONUS = 2;

  public Array getChangeProcs() {
    Array a = new Array();
    a.add(new QtPlugMethod(PARAM_LOOP_COUNT, this, "valuesChange"));
    a.add(new QtPlugMethod(PARAM_LOOP_POS, this, "valuesChange"));
    return a;
  }

  public void valuesChange(QtElement e) {
    layoutS.forceLayout(e);
  }

  public void paintAfterKids(QtElement e, Graphics g) {

  }

  public void paint(QtElement e, Graphics g) {
    if (e.getParamInt(PARAM_IS_PRINTED) == 1) return;
    boolean tablelooped = e.getParamInt(PARAM_IS_LOOPED) == 1;
    if (!tablelooped) return;
    int pos, count;
    // PARAM_LOOP_POS is 1-based, so one is subtracted to index the kids list.
    pos = e.getParamInt(PARAM_LOOP_POS) - 1;
    count = e.getParamInt(PARAM_LOOP_COUNT);
    ReadOnlyArray lines = e.getParamArray(PARAM_KIDS);
    final int pos2 = pos + count - 1;
    QtElement first = (QtElement) lines.get(pos), last = (QtElement) lines.get(pos2);
    int startx, stopx, starty1, stopy1, starty2, stopy2;
    startx = paintS.scalePosX(first.getParamDouble(PARAM_ABSOLUTE_X));
    stopx = paintS.scalePosX(first.getParamDouble(PARAM_ABSOLUTE_X) + first.getParamDouble(PARAM_WIDTH));
    if (stopx > 100000)
      Basic.error("Qtenberg error - element too big to draw " + first.getName() + " width =" + first.getParamDouble(PARAM_WIDTH));
    starty1 = paintS.scalePosY(first.getParamDouble(PARAM_ABSOLUTE_Y));
    stopy1 = paintS.scalePosY(first.getParamDouble(PARAM_ABSOLUTE_Y) + LOOPER_BONUS);
    starty2 = paintS.scalePosY(last.getParamDouble(PARAM_ABSOLUTE_Y) + last.getParamDouble(PARAM_HEIGHT) - LOOPER_BONUS);
    stopy2 = paintS.scalePosY(last.getParamDouble(PARAM_ABSOLUTE_Y) + last.getParamDouble(PARAM_HEIGHT));
    g.setColor(QtConst.COLOR_BUTTON_TRANSPARENT);
    g.fillRect(startx, starty1, stopx - startx, stopy1 - starty1);
    g.fillRect(startx, starty2, stopx - startx, stopy2 - starty2);
  }

  public Array getValidations() {
    Array a = new Array();
    a.add(new ValidationInfo(PARAM_LOOP_COUNT, this, 0));
    a.add(new ValidationInfo(PARAM_LOOP_POS, this, 1));
    return a;
  }


  public Object limitValue(QtElement e, int id, Object value) {
    int kids = e.getParamArray(PARAM_KIDS).getSize();
    // A Long value is narrowed to Integer so the cast below succeeds.
    if (value instanceof Long) value = new Integer(((Long) value).intValue());
    int ival = ((Integer) value).intValue();
    // Id 0 clamps the count to 1 through the lines left from the start position, and id 1 clamps
    // the start so the range still fits; with 5 lines and position 3, a count of 10 becomes 3. Any
    // other id passes through unchanged.
    if (id == 0) return new Integer(Math.max(1, Math.min(ival, kids - e.getParamInt(PARAM_LOOP_POS) + 1)));
    else if (id == 1) return new Integer(Math.max(1, Math.min(ival, kids - e.getParamInt(PARAM_LOOP_COUNT) + 1)));
    return value;
  }


}
