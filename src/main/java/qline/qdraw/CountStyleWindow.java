/*
 * Shows a small window without a title where a horizontal pair of radio buttons stores 1 for label
 * printing or 2 for page printing in the given Param. Bubble help over the whole group explains
 * both modes.
 */
package qline.qdraw;

import qline.application.Application;
import qline.basics.Param;
import qline.qwindows.engine.Window;
import qline.scm.Dimension;
import qline.win.Win;
import qline.win.bricks.BubbleHelp;
import qline.win.graph_conductors.RadioPanel;
import qline.win.layout.SerialPanel;

public class CountStyleWindow extends Window {

  public CountStyleWindow(Param type) {
    super("LAPrintType");
    SerialPanel panel = new SerialPanel(SerialPanel.HORIZ);
    panel.setBackgroundColor(Win.CONTROL_AREA_COLOR);
    panel.setGap(new Dimension(5,5));
    // The caller's Param carries the choice, so the window needs no result getter.
    RadioPanel radio = new RadioPanel(type, SerialPanel.HORIZ);
    radio.addRadio(Application.app.translate("QM_LABELS", "Druk etykietowy"), 1);
    radio.addRadio(Application.app.translate("QM_LABELS", "Druk stronicowy"), 2);
    String labelHelp = "Druk etykietowy - jednej etykiecie na stronie odpowiada kolejny rekord z bazy - \n"
                   + "kolejno\u015b\u0107 przypisania rekord\u00f3w obrazuje numerek w prawym dolnym rogu etykiety.";
    String pageHelp  = "Druk stronicowy - wszystkim etykietom na stronie odpowiada jeden rekord z bazy - \n"
                   + "numerek w prawym dolnym rogu ka\u017cdej etykiety wynosi 1.";
    // Both mode descriptions are joined with a blank line into one bubble that covers the whole
    // radio group.
    panel.add(new BubbleHelp(radio, labelHelp + "\n\n" + pageHelp));
    frame.setChild(panel);
    hideTitle();
  }

}
