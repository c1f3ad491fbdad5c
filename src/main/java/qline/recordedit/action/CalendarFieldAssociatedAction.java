/*
 * Opens a calendar popup for the record edit field that currently has focus. It unwraps vocabulary
 * wrappers to reach the date editor's config. When that config has an EVH entry, it adds this
 * action and a snapshot of the current parameters to it. The calendar is bound to the field's
 * control parameter and placed at the field's top-left corner.
 */
package qline.recordedit.action;

import qline.basics.Param;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.engine.Window;
import qline.recordedit.fieldcontrol.VocFieldControl;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.FieldControl;
import qline.win.bricks.DateEdit;
import qline.win.bricks.calendar.CalendarWindow;

public class CalendarFieldAssociatedAction extends BasicFieldAssociatedAction
{
  public void run()
  {
    String fieldId = fldMgr.getRecordEditRecordManager().getCurrentFieldId();
    // Without a current field there is nothing to attach the calendar to.
    if (fieldId == null) return;

    // unwrap the vocabulary control down to the date editor
    FieldControl fc = fldMgr.getFieldControl(fieldId);
    // A vocabulary control can wrap another control, so unwrapping loops; the final control is
    // cast to DateEdit and must be one.
    while (fc instanceof VocFieldControl) {
      VocFieldControl vfc = (VocFieldControl) fc;
      fc = vfc.getFieldControl();
    }
    ReadOnlyRecord config = ((DateEdit) fc).getConfig();

    if (config.getString("EVH") != null) {
      Record curRec = new Record();
      // The snapshot holds every edited parameter value and is passed as a final record under
      // PARAM_PARENT_RECORD.
      fldMgr.getRecordEditParamsManager().writeRecord(curRec);
      Record newConfig = new Record(config);
      newConfig.put("PARAM_PARENT_DEF_BLOCK", this);
      newConfig.put("PARAM_PARENT_RECORD", curRec.makeFinal());
      config = newConfig;
    }

    Param p = fldMgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId);

    CalendarWindow cw = new CalendarWindow(p, config);

    // calculating popup position
    Rectangle rect = fldMgr.getFieldControl(fieldId).getAbsoluteRectangle();
    Window parentWindow = fldMgr.getParentWindow();
    // The position comes from the outer field control, not the unwrapped date editor.
    cw.runAtPixelsPoint(Window.getModalParentFromWindow(parentWindow), parentWindow, new Point(rect.getX(), rect.getY()));
  }
}
