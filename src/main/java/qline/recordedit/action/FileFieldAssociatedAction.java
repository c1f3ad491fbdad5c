/*
 * Lets the user pick a file for the current field. It opens a centred FileWindow that starts from
 * the field's parameter value and is filtered by the stored masks. The chosen name is written back
 * to the parameter.
 */
package qline.recordedit.action;

import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.qwindows.engine.Window;
import qline.win.bricks.file.FileWindow;

public class FileFieldAssociatedAction extends BasicFieldAssociatedAction
{
  private ReadOnlyArray masks;

  public FileFieldAssociatedAction(ReadOnlyArray masks)
  {
    this.masks = masks;
  }

  public void run()
  {
    String fieldId = fldMgr.getRecordEditRecordManager().getCurrentFieldId();
    if (fieldId == null) return;

    Param p = fldMgr.getRecordEditParamsManager().getOrCreateControlParam(fieldId);

    Window parentWindow = fldMgr.getParentWindow();

    // A null parameter string is replaced by the empty string as the starting path.
    FileWindow fw = new FileWindow(p.getString(""), masks, 0, parentWindow);
    fw.runCenter(parentWindow);

    String filename = fw.getResult();
    // A null result leaves the field's value as it was.
    if (filename != null) {
      p.set(filename);
    }
  }
}
