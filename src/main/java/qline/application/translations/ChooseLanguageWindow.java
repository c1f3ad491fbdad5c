/*
 * Shows a horizontal row of language choices, one per record of the application parameter array
 * "Languages", each built as a LanguageElement from that record's EXTENSION, NAME and IMAGE
 * fields. Clicking a choice passes its EXTENSION value back through setLanguage, which makes it
 * the application's current language and closes the window.
 */
package qline.application.translations;

import qline.application.Application;
import qline.basics.Action;
import qline.basics.FinalArray;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyRecord;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.bricks.ImageButton;
import qline.win.bricks.Label;
import qline.win.layout.SerialPanel;

public class ChooseLanguageWindow extends ClosableWindow {
  public ChooseLanguageWindow() {
    super("chooseLanguage");
    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
    FinalArray languages = Application.app.getAppParams().getFinalArray("Languages");
    for (int i = 0; i < languages.getSize(); i++) {
      ReadOnlyRecord r = languages.getRecord(i);
      LanguageElement le = new LanguageElement(this, r.getString("EXTENSION"),
          r.getString("NAME"),r.getString("IMAGE"));
      s.add(le.getComponent());
    }
    // The title is looked up through the QLINE module's translations, so it follows whichever
    // language is current when the window is built.
    setTitle(Application.app.translate("QLINE", "Wybierz j\u0119zyk"));
    frame.setChild(s);
  }

  void setLanguage(String language) {
    Application.app.setCurrentLanguage(language);
    _runClose();
  }

  /**
   * A logo of language
   *
   */
  public class LanguageElement {
    private Component c;
    private Action click;
    private String language;
    private ChooseLanguageWindow owner;

    public LanguageElement(ChooseLanguageWindow owner, String language, String fullname, String image) {
      this.language = language;
      this.owner = owner;

      SerialPanel s = new SerialPanel(SerialPanel.VERT);
      s.setGap(new Dimension(5, 5));

      // The action is bound by name to this element's click method, which hands the stored
      // language code to the owner window.
      click = new Action(new MethodProc(this, "click"), true, "");
      ImageButton ib = new ImageButton(click, image, new Dimension(120,70), false);
      s.add(ib);

      s.add(new Label(fullname));

      c = s;
      this.language=language;
    }

    public Component getComponent() {
      return c;
    }

    public void click() {
      owner.setLanguage(language);
    }
  }
}
