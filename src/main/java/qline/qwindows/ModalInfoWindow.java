/*
 * Shows a message for as long as other work runs. run enters child modal mode on the parent and
 * passes QThread.run an Executor that serves the procedure queue of this frame's root. stop ends
 * that executor and leaves modal mode. stop reads the executor that run creates, so it must be
 * called after run.
 */
package qline.qwindows;

import qline.application.Application;
import qline.basics.QThread;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.scm.Executor;
import qline.scm.Font;
import qline.scm.ModalParent;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

/** Okno, które wyświetla komunikat od wywołania run() do wywołania stop().
 */
public class ModalInfoWindow extends Window {

  private ModalParent mp;
  private Executor executor;

  /** Komunikat, który można zmieniać przez setMessage().
   */
  private Label messageLabel;

  public ModalInfoWindow (Window mw, String title, String message) {
    super("ModalInfo");
    initMW(Window.getModalParentFromWindow(mw), title, message);
  }

  public ModalInfoWindow (ModalParent mp, String title, String message) {
    super("ModalInfo");
    initMW(mp, title, message);
  }

  private void initMW (ModalParent mp, String title, String message) {
    this.mp=mp;
    setTitle(title);
    SerialPanel serial=new SerialPanel(SerialPanel.HORIZ);
    frame.setChild(serial);
    messageLabel=new Label(message);
    messageLabel.setGap(new Dimension(5,5));
    serial.add(messageLabel);
  }

  public void setMessage (String message) {
    messageLabel.setText(message);
  }

  public void setMessage (String message, Font newFont) {
    messageLabel.setFont(newFont);
    messageLabel.setText(message);
  }

  /** Uruchamia okno.
   */
  public void run () {
    // wstrzymanie kolejki aplikacji na czas wejścia w tryb modalny
    Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
    // The switch to modal, and the focus request after it, take place while the application queue
    // is suspended.
    if (mp!=null) mp.doChildModalEnter();
    frame.needKeyFocus();

    Application.app.getProcQueue().removeSuspension();
    executor=new Executor(frame.getRoot().getProcQueue());
    QThread.run(executor);
  }

  /** Zatrzymuje okno i zwalnia okno nadrzędne.
   */
  public void stop () {
    // The executor is stopped and waited for before modal exit, so this frame's queued work has
    // finished when the parent is released.
    executor.stopAndWait();
    Application.app.getProcQueue().suspendAndWaitForNoOtherActive();
    if (mp!=null) mp.doChildModalExit();
    Application.app.getProcQueue().removeSuspension();
  }

}
