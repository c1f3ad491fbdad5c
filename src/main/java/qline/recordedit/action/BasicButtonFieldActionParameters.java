/*
 * Stores the record edit window, its parameter record and the modal parent derived from that
 * window, then calls the init hook so subclasses can read them.
 */
package qline.recordedit.action;

import qline.basics.FinalRecord;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class BasicButtonFieldActionParameters implements ButtonFieldActionParameters
{
  protected RecordEditWindow recEdit;
  protected FinalRecord params;
  protected ModalParent mp;

  public void setParams(RecordEditWindow recEdit, FinalRecord params)
  {
    this.recEdit = recEdit;
    this.params = params;
    mp = Window.getModalParentFromWindow(recEdit);
    // init runs last, so overrides see all three fields already set.
    init();
  }

  protected void init()
  {
  }

}
