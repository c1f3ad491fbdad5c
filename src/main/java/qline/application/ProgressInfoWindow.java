/*
 * Shows a read-only record edit window as a modal progress display whose fields are reached
 * through control params. runAndFreeze shows the window disabled and starts an Executor on the
 * window root's process queue. Afterwards either unFreeze stops the executor, enables the window,
 * runs it modally under the parent and removes it, or stop removes it at once.
 */
package qline.application;

import qline.basics.Param;
import qline.basics.QThread;
import qline.basics.Record;
import qline.qwindows.engine.WindowPanel;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.Executor;
import qline.scm.ModalParent;
import qline.scm.Point;

public class ProgressInfoWindow
{

 protected ModalParent mp;
 protected RecordEditTabDefBlock retdb;
 protected RecordEditWindow rw;
 protected Executor executor;
 protected boolean cancelable;
 protected boolean isCanceled;


 public ProgressInfoWindow(ModalParent mp,RecordEditTabDefBlock retdb,boolean cancelable)
 {
  this.retdb=retdb;
  rw=new RecordEditWindow(retdb,true,RecordEditWindow.EDIT_STATUS_VIEW);
  // An empty record is shown, so fields start blank until their control params are set.
  rw.setRecord(new Record());
  rw.setTransaction(null);
  this.mp=mp;
  this.cancelable=cancelable;
  isCanceled=false;
 }

 public void runAndFreeze() { runAndFreeze(Point.ALIGN_CENTER);}

 public void runAndFreeze(Point point)
 {
  rw.disable();
  Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
  Application.app.getMainPanel().add(rw.getFrame(),point);
  if ( mp!=null ) mp.doChildModalEnter();
  rw.getFrame().needKeyFocus();
  Application.app.getProcQueue().removeSuspension();
  executor=new Executor(rw.getFrame().getRoot().getProcQueue());
  QThread.run(executor);
 }

 public void unFreeze()
 {
  // Requires runAndFreeze first, as executor is null before it.
  executor.stopAndWait();
  rw.enable();
  rw.getFrame().runModal(mp);
  Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
  Application.app.getMainPanel().remove(rw.getFrame());
  Application.app.getProcQueue().removeSuspension();
 }

 public void stop()
 {
  // The null check lets stop run without a started executor or a second time.
  if (executor!=null)
  {
   executor.stopAndWait();
   executor=null;
  }
  Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
  Application.app.getMainPanel().remove(rw.getFrame());
  if ( mp!=null ) mp.doChildModalExit();
  Application.app.getProcQueue().removeSuspension();
 }

 public WindowPanel getFrame() { return rw.getFrame(); }

  /**
   * Returns the param behind a field, so callers can change what that field shows.
   */
  public Param getOrCreateControlParam(String fieldId) { return rw.getParamManager().getOrCreateControlParam(fieldId); }
}
