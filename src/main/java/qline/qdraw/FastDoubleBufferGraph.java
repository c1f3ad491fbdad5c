/*
 * Paints the conductor tree into an offscreen bitmap, redrawing only the rectangles collected by
 * needPaint, then copies the whole bitmap to the screen. needPaint keeps the invalids list short
 * by ignoring rectangles that are already covered and dropping rectangles that the new one
 * contains. paint empties that list. Resizing or leaving the root discards the bitmap, so the next
 * paint rebuilds it at full size.
 */
package qline.qdraw;

import qline.basics.Array;
import qline.scm.BasicGraphConductor;
import qline.scm.BitmapImage;
import qline.scm.Dimension;
import qline.scm.GraphClient;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Rectangle;
import qline.scm.ScreenGraphics;

/**
 * Konduktor grafowy z podwójnym buforowaniem, który przerysowuje
 * w buforze tylko unieważnione obszary.
 */
public class FastDoubleBufferGraph extends BasicGraphConductor {

  /** Bufor obrazu, tworzony przy pierwszym rysowaniu. */
  private Image offscreen;
  /** Prostokąty do przerysowania w buforze. */
  private Array invalids = new Array();

  @Override
  protected void doRootSet() {
    super.doRootSet();
  }

  @Override
  protected void doRootRemove() {
    super.doRootRemove();
    offscreen = null;
    invalids = new Array();
  }

  @Override
  public void setSize(Dimension d){
    super.setSize(d);
    offscreen = null;
    invalids = new Array();
  }

  @Override
  public void paint(Graphics g){
    Dimension size = getSize();
    if (!Dimension.hasField(size)) return;
    if (offscreen == null) {
      // Lazy creation marks the whole area dirty; for example, size 200x100 gives one rectangle
      // (0,0,200,100).
      offscreen = new BitmapImage(getRoot().getJavaComp().createImage(size.getW(), size.getH()));
      invalids = new Array();
      invalids.add(new Rectangle(0, 0, size.getW(), size.getH()));
    }
    if (invalids.getSize() != 0) {
      // The list is swapped before drawing, so rectangles added while this loop runs wait for the
      // next paint.
      Array good = invalids;
      invalids = new Array();
      for (int i = 0; i < good.getSize(); i++){
        Rectangle r = (Rectangle) good.get(i);
        Graphics og = new ScreenGraphics(offscreen.getJavaImage().getGraphics(), true);
        // The clip limits the base painter to this rectangle of the bitmap.
        og.setClip(r.getX(), r.getY(), r.getW(), r.getH());
        super.paint(og);
        og.dispose();
      }
    }
    g.drawImage(offscreen, 0, 0);
  }

  @Override
  public void needPaint(GraphClient client, Rectangle r){
    if (!Rectangle.hasField(r)) return;
    for (int i = 0; i < invalids.getSize(); i++){
      Rectangle a = (Rectangle) invalids.get(i);
      // już pokryty przez istniejący prostokąt
      if (a.getX() <= r.getX() &&
          a.getY() <= r.getY() &&
          (a.getX()+a.getW()) >= r.getX()+r.getW() &&
          (a.getY()+a.getH()) >= r.getY()+r.getH()) return;
      // istniejący prostokąt zawiera się w nowym
      if (a.getX() >= r.getX() &&
          a.getY() >= r.getY() &&
          (a.getX()+a.getW()) <= r.getX()+r.getW() &&
          (a.getY()+a.getH()) <= r.getY()+r.getH()) {
        // Stepping i back stops the rectangle that shifted into slot i from being skipped.
        invalids.remove(i);
        i--;
        continue;
      }
    }
    invalids.add(r);
    super.needPaint(client, r);
  }

}
