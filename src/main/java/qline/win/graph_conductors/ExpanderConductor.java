/*
 * Fills its area with content through a PrefSizePanel whose preferred size is fixed at 10000 by
 * 10000, whatever the content. With no content it shows an empty lowered panel.
 */
package qline.win.graph_conductors;

import qline.scm.BasicConductor;
import qline.scm.Component;
import qline.win.Win;
import qline.win.layout.SerialPanel;
import qline.win.Graph3d;

public class  ExpanderConductor extends BasicConductor {
  public PrefSizePanel psp;

  public ExpanderConductor() {
    psp = new PrefSizePanel();
    psp.defineHeight(10000);
    psp.defineWidth(10000);
    setChild(psp);
    defineNoChild();
  }
  public void defineChild(Component c) {
    // Removes whatever psp holds, the placeholder included, before taking the new child.
    psp.removeChild();
    psp.setChild(c);
  }
  public void defineNoChild() {
    if (psp.hasChild()) psp.removeChild();
    SerialPanel e = new SerialPanel(SerialPanel.HORIZ);
    e.setBackgroundColor(Win.CONTROL_AREA_COLOR.darker());
    psp.setChild(new Panel3d(e, Graph3d.LOWERED_TOOLBAR));
  }
}
