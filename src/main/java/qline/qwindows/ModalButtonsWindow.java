package qline.qwindows;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.MethodProc;
import qline.qwindows.engine.ValidatedWindow;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.Button;
import qline.win.conductors.KeyShortcut;
import qline.win.layout.SerialPanel;
import qline.scm.Input;

/** Okno z dwoma przyciskami OK i Anuluj.
 * Dołącza do zwykłego okna.
 * Przeznaczone do okien modalnych.
 * Po wciśnięciu OK nastąpi sprawdzenie walidacji okna nadrzędnego.
 * @see ValidatedWindow
 */
public class ModalButtonsWindow extends Window {

  /** Wartość zwracana po naciśnięciu OK.
   */
  public static int OK = 1;

  /** Wartość zwracana po naciśnięciu Cancel.
   */
  public static int CANCEL = 2;

  /** Wartość zwracana, gdy po naciśnięciu OK walidacja się nie powiodła.
   */
  public static int ERROR = 4;

  /** Okno nadrzędne.
   */
  private Window parentW;

  /** Wyjściowy numer odpowiedzi (0, gdy nic nie wciśnięto).
   */
  private int result=0;

  /** Akcja naciśnięcia przycisku OK.
   */
  private Action okAction;

  /** Procedura, która odbywa się po wciśnięciu OK.
   */
  private Runnable okProc;

  /** Procedura, która odbywa się po wciśnięciu Anuluj.
   */
  private Runnable cancelProc;

  public ModalButtonsWindow(Window parentWindow) {
    super("Buttons");
    hideTitle();
    okProc=null;
    cancelProc=null;
    parentW=parentWindow;
    SerialPanel se=new SerialPanel(SerialPanel.VERT);
    se.setGap(new Dimension(5,5));
    se.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    frame.setChild(se);
    okAction=new Action(new MethodProc(this,"_ok"),
      true, Application.app.translate("QLINE", "OK"));
    se.add(new Button(okAction));
    se.add(new Button(
      new Action(new MethodProc(this,"_cancel"),
        true, Application.app.translate("QLINE", "Anuluj"))));
    parentWindow.addChild(this);
    // The cancel shortcut is bound on the parent's frame, not on this row of buttons.
    parentWindow.getFrame().addKeyShortcut(
      new KeyShortcut(
        0,
        Input.VK_ESCAPE
      ),
      new MethodProc(this, "_cancel")
    );
  }

  /** Metoda pozwala dezaktywować przycisk OK (na czas błędnych wartości).
   */
  public void enableOK (boolean state) {
    okAction.setEnabled(state);
  }

  /** Dodaje procedurę, która odbywa się po wciśnięciu OK (zanim wyjdzie z modala).
   */
  public void addOkProc (Runnable r) {
    // Only one proc is kept, and a second call replaces the first. addCancelProc works the same
    // way.
    okProc=r;
  }

  /** Dodaje procedurę, która odbywa się podczas wciśnięcia Cancel.
   */
  public void addCancelProc (Runnable r) {
    cancelProc=r;
  }

  /** Obsługa przycisku OK. Jeśli walidacja okna nadrzędnego się nie powiedzie,
   * okno nie jest zamykane, a wynikiem jest ERROR.
   */
  public void _ok () {
    // Failed validation keeps the modal loop running, sets result to ERROR and skips okProc.
    if (parentW instanceof ValidatedWindow
        && !((ValidatedWindow) parentW).validate()
    ) {
      result=ERROR;
      return;
    }
    result=OK;
    // okProc runs after result is OK and before the parent's loop stops, so it can still read the
    // window's fields.
    if (okProc!=null) okProc.run();
    parentW.getFrame().stopModal();
  }

  public void _cancel () {
    result=CANCEL;
    // cancelProc runs before the loop stops, so a caller can mark its own result as cancelled.
    if (cancelProc!=null) cancelProc.run();
    parentW.getFrame().stopModal();
  }

  /** Metoda zwraca wybór przycisku: OK, CANCEL lub ERROR.
   */
  public int getResult () {
    return result;
  }

}
