/*
 * Holds the Component built for a field together with its FieldControl, so that one build step can
 * return both to the caller.
 */
package qline.recordedit;

import qline.scm.Component;
import qline.win.FieldControl;

public class BuildControlResult {

  private Component comp;
  private FieldControl control;

  public BuildControlResult(Component comp, FieldControl control) {
    this.comp=comp;
    this.control=control;
  }

  public Component getComponent() {
    return comp;
  }

  public FieldControl getFieldControl() {
    return control;
  }

}
