/*
 * Main panel that passes its new size to a watcher after a layout pass whenever the size differs
 * from the last one reported. The size at construction is the starting point.
 */
package qline.win.conductors;

import qline.scm.Dimension;
import qline.win.layout.MainPanel;

public class ResizeCatchPanel extends qline.win.layout.MainPanel {

  private ResizeWatcher resizeWatcher;
  private Dimension mySize;

  public ResizeCatchPanel(ResizeWatcher r) {
    resizeWatcher = r;
    mySize = getSize();
  }

  protected void doCountLayout() {
    super.doCountLayout();
    if (!mySize.equals(getSize())) {
      mySize = getSize();
      resizeWatcher.resizeCatch(mySize);
    }
  }

}
