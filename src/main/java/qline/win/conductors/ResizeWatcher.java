/*
 * Callback that receives a panel's new size when a layout changes it.
 */
package qline.win.conductors;

import qline.scm.Dimension;

public interface ResizeWatcher {

  public void resizeCatch(Dimension d);

}
