/*
 * Graph conductor that paints its content into an offscreen image and copies that image to the
 * screen. needPaint widens an invalid rectangle, and paint redraws only that clipped area into the
 * image before copying it. Removal from the root or a resize drops both the image and the
 * rectangle, so the next paint rebuilds the image at the new size and redraws everything.
 */
package qline.win.conductors;

import qline.scm.BasicGraphConductor;
import qline.scm.BitmapImage;
import qline.scm.Dimension;
import qline.scm.GraphClient;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.ScreenGraphics;

public class DoubleBufferGraph extends BasicGraphConductor {

  private Image offscreen;
  private Rectangle invalidRect;

  protected void doRootSet() {
    super.doRootSet();
  }

  protected void doRootRemove() {
    super.doRootRemove();
    // zmarnowac cala zawartosc pamieci wideo
    offscreen = null;
    invalidRect = null;
  }

  public void setSize(Dimension d) {
    // y z powodu, ze cala zawartosc Conductora niewazna
    super.setSize(d);
    offscreen = null;
    invalidRect = null;
  }

  public void paint(Graphics g) {
    Dimension size = getSize();

    if (!Dimension.hasField(size)) return;

    if (offscreen == null) {
      offscreen = new BitmapImage(getRoot().getJavaComp().createImage(size.getW(), size.getH())); // myslec nad polaczeniem tych dwoch konstruktorow
      // A new image has no content yet, so its whole area is marked invalid.
      invalidRect = new Rectangle(Point.ZERO, size);
    }

    if (invalidRect != null) {
      Graphics og = new ScreenGraphics(offscreen.getJavaImage().getGraphics(), true);
      og.setClip(invalidRect.getX(), invalidRect.getY(), invalidRect.getW(), invalidRect.getH());
      super.paint(og);
      og.dispose();
      // Cleared so later paints only copy the image until needPaint marks an area again.
      invalidRect = null;
    }

    g.drawImage(offscreen, 0, 0);
  }

  public void needPaint(qline.scm.GraphClient client, qline.scm.Rectangle rect) {
    if (!Rectangle.hasField(rect)) return;
    invalidRect = rect.getUnion(invalidRect);
    super.needPaint(client, rect);
  }

}
