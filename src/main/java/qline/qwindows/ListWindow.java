package qline.qwindows;

import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.win.bricks.List;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/** Okno modalne z wyświetloną listą do wyboru.
 *  Pozycję z listy można wybrać double-clickiem
 *  lub skrótem klawiszowym.
 */
public class ListWindow extends Window {

  private Runnable selectProc;
  private Param param;
  private boolean cancelled = false;
  public static final int NONE = -1;

  /** Otwiera okno ze stałą listą.
   */
  public ListWindow (FinalArray elements) {
    this(elements, 0, 30);
  }

  /** Otwiera okno ze stałą listą.
   */
  public ListWindow (FinalArray elements, int iWidth) {
    this(elements, 0, iWidth);
  }

  /** Otwiera okno ze stałą listą.
   */
  public ListWindow (FinalArray elements, int startPosition, int iWidth) {
    super("List");
    // param holds the selected index, starting at startPosition. getResult reads it.
    param = new Param(new Integer(startPosition));
    ModalButtonsWindow mbw = new ModalButtonsWindow(this);
    mbw.addCancelProc(new MethodProc(this, "doCancel"));
    // A double-click and the key shortcut both end the modal loop, keeping the current selection.
    selectProc = new MethodProc(frame, "stopModal");
    // The width is clamped to 30..120. For example, 10 becomes 30 and 200 becomes 120.
    iWidth = Math.max(30, iWidth);
    iWidth = Math.min(iWidth, 120);
    // At least three rows are shown, even for shorter lists.
    List list = new List(elements, iWidth, Math.max(elements.getSize(), 3), param);
    list.getDoubleClickParam().addChangeProc(selectProc);

    SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
    sp.add(list, SerialPanel.RESIZABLE);
    sp.add(new Window3d(mbw));
    frame.addKeyShortcut(
      new KeyShortcut(0, Input.VK_ENTER),
      selectProc
    );
    frame.setChild(sp);
  }

  public void doCancel () {
    cancelled = true;
  }

  /** Pozycja wybrana. Jeśli anulowane, zwraca NONE.
   */
  public int getResult () {
    // cancelled is never reset, so after Cancel this window always reports NONE.
    return cancelled ? NONE : param.getInt();
  }
}
