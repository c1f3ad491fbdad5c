/*
 * Clip area described by one bounding rectangle; two regions are equal when their rectangles are
 * equal.
 */
package qline.scm;

public class Region {

  private Rectangle rect;


  public Region(Rectangle rect) {
    this.rect = rect;
  }

  public Rectangle getBoundRect() {
    return rect;
  }

  public boolean equals(Object o) {
    if (o instanceof Region
      && ((Region)o).rect.equals(rect)) return true;
    return false;
  }

}
