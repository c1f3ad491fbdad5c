/*
 * Paints a horizontal rule as a lowered 3D frame, whose height is the element's height times the
 * scale factor. The rule is a single item at index 0, which is hit, highlighted or marked whenever
 * the point or the mark range covers it.
 */
package qline.html;

import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;

public class HRView extends View {
  
  private HRElement element;
  private ColorScheme3d paintColor;
  private ColorScheme3d printColor;
  private int height;

  public HRView(View parent, HRElement element) {
    super(parent);
    this.element = element;
    paintColor = new ColorScheme3d(Color.LIGHT_GRAY, 50);
    printColor = new ColorScheme3d(Color.BLACK, 0);
  }

  public int getItemIndexAt(Point point) {
    int x = point.getX();
    int y = point.getY();
    if (x>=0 && x<width && y>=0 && y<height) return 0;
    return -1;
  }

  public void countWidth() {
  }

  public int getMinWidth() {
    return (int)(4*scaleFactor);
  }

  public int getMaxWidth() {
    return (int)(100000*scaleFactor);
  }

  public void layout(int width) {
    // The height is set here, so hit tests and painting report a zero height until layout has run.
    height = (int)(element.getHeight() * scaleFactor);
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void paint(Graphics g, int markBeg, int markEnd) {
    // Printing uses a black scheme in place of the light gray one used on screen.
    Graph3d.draw3dFrame(g, 0, 0, width, height, Graph3d.LOWERED_TOOLBAR, root.isPrinting() ? printColor : paintColor);
    // The mark covers the one item when markBeg is at or before 0 and markEnd at or after it.
    if (markBeg <= 0 && markEnd >= 0) {
			g.setColor(Color.BLUE.brighter());
			g.fillTransparentRect(0, 0, width, height);
    }
  }

  public void stop() {
  }

  public int findPageBreak(int y) {
    // Returns 0 for any y.
    return 0;
  }

  public Rectangle getMarkedArea(int markBeg, int markEnd) {
    if (markBeg <= 0 && markEnd >= 0) return new Rectangle(0, 0, width, height);
    return null;
  }

}
