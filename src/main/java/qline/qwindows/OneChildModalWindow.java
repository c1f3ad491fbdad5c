package qline.qwindows;

import qline.qwindows.engine.Window;
import qline.qwindows.engine.Window3d;
import qline.scm.Dimension;
import qline.win.layout.SerialPanel;

/* Okno modalne z jednym oknem wewnętrznym i przyciskami OK i Anuluj.
 */
public class OneChildModalWindow extends Window {

  private ModalButtonsWindow mbw;
  private Window innerWindow;

  /* Tworzy okno obejmujące inne okno. Przyciski zawierają tylko
  OK i Anuluj.
  @param innerWindow okno wewnętrzne, którego nagłówek staje się nagłówkiem tego okna.
  */
  public OneChildModalWindow (Window innerWindow) {
    super("");
    this.innerWindow=innerWindow;
    // The title is copied once. Later changes to the inner window's title are not followed.
    setTitle(innerWindow.getFrame().getTitleParam().getString());
    innerWindow.hideTitle();

    // The buttons belong to this wrapper, so OK validation looks at the wrapper, not at
    // innerWindow.
    mbw=new ModalButtonsWindow(this);
    SerialPanel sp = new SerialPanel(SerialPanel.HORIZ);
    sp.setGap(new Dimension(5,5));
    // innerWindow's frame is placed directly inside this window's panel.
    sp.add(innerWindow.getFrame());
    sp.add(new Window3d(mbw));
    frame.setChild(sp);
  }

  /**
   * Zwraca wybór przycisku z ModalButtonsWindow.
   */
  public int getResult () {
    return mbw.getResult();
  }
}
