/*
 * Surrounds one child with a 3D frame of a Graph3d style. The child is inset by hgap and vgap,
 * which default to the style's frame thickness. Only the area inside the frame thickness is filled
 * with the background, so the frame stays visible even with larger gaps.
 */
package qline.win.graph_conductors;

import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Rectangle;
import qline.scm.SimplePanel;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;

public class Panel3d extends SimplePanel {
  public Panel3d(Component child, int style) {
    // Gaps equal to the frame thickness place the child just inside the frame.
    this(child, style, Graph3d.getThickness(style));
  }
  public Panel3d(Component child, int style, int gap) {
    this(child, style, gap, gap);
  }
  public Panel3d(Component child, int style, int xgap, int ygap) {
    this.style = style;
    hgap = xgap;
    vgap = ygap;
    color = Win.DEFAULT_COLOR_3D;
    setBackgroundColor(color.getArea());
    setChild(child);
  }
  public void setColor(ColorScheme3d color) {
    this.color = color;
    needPaint();
  }
  public ColorScheme3d getColor() {
    return color;
  }
  protected void doCountPrefSize() {
    Dimension childPrefSize = getChildPrefSize();
    Dimension dim = new Dimension(
      childPrefSize.getW() + 2 * hgap,
      childPrefSize.getH() + 2 * vgap);
    setPrefSize(dim);
  }
  protected void doCountLayout() {
    Dimension size = getSize();
    int w = Math.max(0, size.getW() - 2 * hgap);
    int h = Math.max(0, size.getH() - 2 * vgap);
    setChildBounds(new Rectangle(hgap, vgap, w, h));
  }
  protected void paintUnder(Graphics g) {
    super.paintUnder(g);
    Rectangle bounds = getBounds();
    Graph3d.draw3dFrame(g, bounds, style, color);
    // The fill uses the frame thickness, not the gaps; hasField skips it when the frame leaves no
    // interior.
    int t = Graph3d.getThickness(style);
    Rectangle r = new Rectangle(t, t, bounds.getW() - 2 * t, bounds.getH() - 2 * t);
    if (Rectangle.hasField(r)) {
      g.setColor(getBackgroundColor());
      g.fillRect(r.getX(), r.getY(), r.getW(), r.getH());
    }
  }
  public Dimension getPrefSizeForSize(Dimension size) {
    // Removes the gaps, asks the child for its size, and then adds the gaps back.
    Dimension s = new Dimension(size.getW() - 2 * hgap, size.getH() - 2 * vgap);
    s = getChildPrefSizeForSize(s);
    return new Dimension(s.getW() + 2 * hgap, s.getH() + 2 * vgap);
  }
  private int hgap;
  private int vgap;
  private ColorScheme3d color;
  private int style;
}
