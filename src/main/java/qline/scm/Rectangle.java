/*
 * Immutable integer rectangle whose width and height are clamped to zero or more. A zero width or
 * height counts as having no area, and pack() turns such a rectangle into null. Intersection and
 * union are built per axis from Segment results. The static helpers accept null for either
 * argument and return the other one.
 */
package qline.scm;

/* IMMUTABLE */
public final class Rectangle {

public final static Rectangle ZERO = new Rectangle(0, 0, 0, 0);

private int x;
private int y;
private int w;
private int h;

private void initValues(int x, int y, int w, int h) {
  this.x = x;
  this.y = y;
  // Negative sizes become empty, e.g. w = -5 gives w = 0, so later code never sees a negative
  // extent.
  this.w = Math.max(0, w);
  this.h = Math.max(0, h);
}

public Rectangle(int x, int y, int w, int h) {
  initValues(x, y, w, h);
}

/**
 * A null AWT rectangle yields the same values as ZERO.
 */
public Rectangle(java.awt.Rectangle r) {
  if (r == null) {
    initValues(0, 0, 0, 0);
  } else {
    initValues(r.x, r.y, r.width, r.height);
  }
}

public Rectangle(Segment segX, Segment segY) {
  this(segX.getX(), segY.getX(), segX.getW(), segY.getW());
}

public Rectangle(Point location, Dimension size) {
  this(location.getX(), location.getY(), size.getW(), size.getH());
}

public static boolean hasField(Rectangle r) {
  if (r == null) return false;
  // Position is ignored; only a zero extent on either axis makes the rectangle empty.
  if (r.w == 0 || r.h == 0) return false;
  return true;
}

public static Rectangle pack(Rectangle r) {
  if (!hasField(r)) return null;
  return r;
}

/**
 * A null rectangle counts as unbounded here: getIntersection(null, r) returns r unchanged.
 */
public static Rectangle getIntersection(Rectangle r1, Rectangle r2) {
  if (r1 != null) return r1.getIntersection(r2);
  return r2;
}

public static Rectangle getUnion(Rectangle r1, Rectangle r2) {
  if (r1 != null) return r1.getUnion(r2);
  return r2;
}

public int getX() {
  return x;
}

public int getY() {
  return y;
}

public int getW() {
  return w;
}

public int getH() {
  return h;
}

/**
 * Last covered coordinate, inclusive: x = 3, w = 4 gives 6.
 */
public int getX2() {
  return x+w-1;
}

public int getY2() {
  return y+h-1;
}

public Rectangle translate(int relX, int relY) {
  return new Rectangle(x+relX, y+relY, w, h);
}

public Dimension getSize() {
  return new Dimension(w, h);
}

public Point getLocation() {
  return new Point(x, y);
}

public boolean isIntersected(Rectangle r) {
  // r must be non-null; the overlap test is done separately on each axis.
  if (!Segment.isIntersection(x, w, r.x, r.w)) return false;
  if (!Segment.isIntersection(y, h, r.y, r.h)) return false;
  return true;
}

/**
 * A null argument returns this, while rectangles that do not overlap give null rather than an
 * empty rectangle.
 */
public Rectangle getIntersection(Rectangle r) {
   if (r == null) return this;
  if (!isIntersected(r)) return null;
  Segment segX = Segment.getIntersection(x, w, r.x, r.w);
  Segment segY = Segment.getIntersection(y, h, r.y, r.h);
  return new Rectangle(segX, segY);
}

public Rectangle getUnion(Rectangle r) {
  if (r == null) return this;
  Segment segX = Segment.getUnion(x, w, r.x, r.w);
  Segment segY = Segment.getUnion(y, h, r.y, r.h);
  return new Rectangle(segX, segY);
}

public boolean contains(int px, int py) {
  if (!Segment.isInside(px, x, w)) return false;
  if (!Segment.isInside(py, y, h)) return false;
  return true;
}

public boolean contains(Point point) {
  if (point != null) {
    return contains(point.getX(), point.getY());
  }
  return false;
}

public boolean equals(Object o) {
  if (this == o) return true;
  if (!(o instanceof Rectangle)) return false;
  Rectangle r = (Rectangle)o;
  if (r.x == this.x
    && r.y == this.y
    && r.w == this.w
    && r.h == this.h) return true;
  return false;
}

public int hashCode() {
  // Products may overflow and wrap, which is acceptable for a hash; equal rectangles still hash
  // alike.
  return x * 734537 + y * 892345423 + w * 735732143 + h * 87416421;
}

public String toString() {
  StringBuilder sb = new StringBuilder();
  sb.append("Rectangle")
    .append('[')
    .append(x).append(',')
    .append(y).append(',')
    .append(w).append(',')
    .append(h)
    .append(']');
  return sb.toString();
}

} // class Rectangle
