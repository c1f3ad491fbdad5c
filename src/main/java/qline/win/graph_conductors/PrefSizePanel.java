/*
 * Overrides its client's preferred size one axis at a time. A defined width or height replaces the
 * client's value, and an undefined axis passes the client's value through. The size is recomputed
 * on each define or undefine and whenever the client reports a change. getPrefSizeForSize returns
 * the given size unchanged.
 */
package qline.win.graph_conductors;

import qline.scm.BasicLayoutConductor;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.LayoutClient;
import qline.scm.LayoutServer;

public class PrefSizePanel
    extends BasicLayoutConductor
    implements LayoutServer, LayoutClient {
  private boolean isWDefined = false;
  private boolean isHDefined = false;
  private int definedW = -1;
  private int definedH = -1;

  public PrefSizePanel() {
  }
  public PrefSizePanel(Component child) {
    this(child, -1, -1);
  }
  public PrefSizePanel(Component child, int width, int height) {
    setChild(child);
    // Here -1 means leave that axis undefined.
    if (width != -1) defineWidth(width);
    if (height != -1) defineHeight(height);
  }

  public void defineWidth(int w) {
    isWDefined = true;
    // Negative widths are stored as 0, while -1 is kept only for an undefined axis.
    definedW = Math.max(0, w);
    recountPrefSize();
  }
  public void defineHeight(int h) {
    isHDefined = true;
    definedH = Math.max(0, h);
    recountPrefSize();
  }
  public void undefineWidth() {
    if (!isWDefined) return;
    definedW = -1;
    isWDefined = false;
    recountPrefSize();
  }
  public void undefineHeight() {
    if (!isHDefined) return;
    definedH = -1;
    isHDefined = false;
    recountPrefSize();
  }
  public boolean isHeightDefined() {
    return isHDefined;
  }
  public boolean isWidthDefined() {
    return isWDefined;
  }
  public int getDefinedWidth() {
    return definedW;
  }
  public int getDefinedHeight() {
    return definedH;
  }
  private void recountPrefSize() {
    Dimension clientPrefSize = getClientPrefSize();
    // Example: client 80x20 with width defined as 200 gives a preferred size of 200x20.
    int w = (isWDefined) ? definedW : clientPrefSize.getW();
    int h = (isHDefined) ? definedH : clientPrefSize.getH();
    setPrefSize(new Dimension(w, h));
  }
  public Dimension getPrefSizeForSize(Dimension dim) {
    return dim;
  }
  public void clientPrefSizeChange() {
    recountPrefSize();
  }
}
