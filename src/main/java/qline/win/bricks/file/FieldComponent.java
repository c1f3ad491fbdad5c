/*
 * Lays out one or two components in a horizontal SerialPanel and makes that panel this conductor's
 * only child.
 */
package qline.win.bricks.file;

import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.win.graph_conductors.Panel3d;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class FieldComponent extends BasicConductor {

  public FieldComponent(Component c1) {
    this(c1, null);
  }

  public FieldComponent(Component c1, Component c2) {
    this(c1, c2, false);
  }

  public FieldComponent(Component c1, Component c2, boolean withPanel) {
    SerialPanel spH = new SerialPanel(SerialPanel.HORIZ);
    spH.setGap(new Dimension(2, 4));

    // With withPanel set, each component gets its own lowered Panel3d frame. In either case null
    // components are skipped, and each added one is resizable.
    if (withPanel) {
      if (c1 != null) {
        spH.add(new Panel3d(c1, Graph3d.LOWERED_TOOLBAR, 2), SerialPanel.RESIZABLE);
      }

      if (c2 != null) {
        spH.add(new Panel3d(c2, Graph3d.LOWERED_TOOLBAR, 2), SerialPanel.RESIZABLE);
      }
    } else {
      if (c1 != null) {
        spH.add(c1, SerialPanel.RESIZABLE);
      }

      if (c2 != null) {
        spH.add(c2, SerialPanel.RESIZABLE);
      }
    }

    setChild(spH);
  }

}
