package qline.qwindows;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.win.bricks.Label;
import qline.win.bricks.StringEdit;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

/** Okno pobierające od użytkownika napis.
 */
public class RequestStringWindow extends Window {

  /** Oznacza brak maksymalnej długości napisu przekazywanego do pola
    tekstowego okna.
   */
  public static final int NO_LEN_LIMIT = -1;

  Param param;

  /** Konstruuje okno z edycyjnym polem tekstowym.
   * @param title nagłówek
   * @param message komunikat czy opis
   * @param maxLen maksymalna długość napisu
   */
  public RequestStringWindow(String title, String message, int maxLen) {
    super("RequestString");
    setTitle(title);
    // The text starts empty, so OK without typing returns "" while Cancel returns null.
    param=new Param("");

    SerialPanel sp=new SerialPanel(SerialPanel.HORIZ);
    sp.add(new Label(message));
    // maxLen may be NO_LEN_LIMIT.
    StringEdit edit=new StringEdit(param, maxLen, 40);
    sp.add(new Panel3d(edit, Graph3d.LOWERED_TOOLBAR));
    ModalButtonsWindow mbw=new ModalButtonsWindow(this);
    // Cancel sets param to null. That is how getResult tells a cancel from an empty answer.
    mbw.addCancelProc(new MethodProc(this, "doCancel"));
    sp.add(new Window3d(mbw));
    sp.setGap(new Dimension(2, 4));
    frame.setChild(sp);
  }

  /**
   * Metoda zwraca podane przez użytkownika dane jako String
   * (null po anulowaniu)
   */
  public String getResult()
  { return param.getString(null);
  }

  /**
   * Metoda wywoływana w przypadku uzytkownik nacisnie przycisk 'Anuluj'
   */
  public void doCancel()
  { param.set(null);
  }
}
