/*
 * Editor window for QVL code; it edits a local code Param and copies each change into an external
 * parameter set through setCodeParam.
 */
package qline.qtenberg;

import qline.basics.MethodProc;
import qline.basics.Param;
import qline.basics.Record;
import qline.qwindows.engine.ClosableWindow;
import qline.scm.Font;
import qline.win.Win;
import qline.win.bricks.Label;
import qline.win.graph_conductors.ScrollPanel;
import qline.win.layout.SerialPanel;

public class QtCodeWindow extends ClosableWindow {
  Param code;
  Param externalCode;
  Param params;

  public QtCodeWindow() {
    super("codeWindow");

    this.params = new Param(new Record());

    SerialPanel s = new SerialPanel(SerialPanel.HORIZ);
    SerialPanel v = new SerialPanel(SerialPanel.VERT);
    v.add(new Label("Kod"));
    s.add(v, SerialPanel.RESIZABLE);

    code = new Param("");
    // Each edit of the local code is pushed to the external parameter through _codeChanged.
    code.addChangeProc(new MethodProc(this, "_codeChanged"));

    CodeEdit e = new CodeEdit(this, code, params, "", -1, 300, 35);
    e.setFont(new Font(Win.MONOSPACED_FONT, 0, 12));
    s.add(new ScrollPanel(e, 4));

    setTitle(QtConst.translate("Kod"));

    frame.setChild(s);
    getFrame().disableTab();
    // Replaces the translated title set above.
    setTitle("Edytor QVL");

  }

  public void setCodeParam(SmartParam p) {
    // Stored before the local value is set, so a change notification from code.set already has a
    // target.
    externalCode = p;
    code.set(externalCode.get());
  }

  public void _codeChanged() {
    // Until setCodeParam is called, edits stay local.
    if (externalCode == null) return;
    externalCode.set(code.get());
  }

}
