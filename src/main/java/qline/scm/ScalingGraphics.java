/*
 * Decorator that forwards drawing to another Graphics after passing every coordinate through
 * GraphicsScaling. Positions go through evaluateX/evaluateY, while extents go through
 * evaluateW/evaluateH together with their start coordinate. The font and colour kept here are the
 * values the caller supplied, and only the wrapped graphics receives the scaled font. create()
 * returns this object and dispose() does nothing, so a copy shares translation, clip and font with
 * the original.
 */
package qline.scm;

import java.awt.image.ImageObserver;

public class ScalingGraphics extends Graphics {

private Font font;
private Color color;
private GraphicsScaling gScaling;
private Graphics graphics;

public ScalingGraphics(Graphics g, GraphicsScaling gScaling) {
  graphics = g;
  this.gScaling = gScaling;
}

public  Graphics create() {
  // No new object is made: translating or clipping the result also changes this wrapper and the
  // wrapped graphics.
  return this;
}

public void translate(int x, int y) {
  // The offset is converted like a position, so drawing after translate(10, 0) lands where drawing
  // at x + 10 would.
  graphics.translate(gScaling.evaluateX(x), gScaling.evaluateY(y));
}

/**
 * Deliberately empty; the wrapped graphics is not released here, so whoever created it must
 * dispose it.
 */
public void dispose() {
}

public void setFont(Font font) {
  this.font = font;
  // The point size is scaled with the horizontal factor only; getFont() still returns the unscaled
  // font.
  int scaled_size = gScaling.evaluateX(font.getSize());
  graphics.setFont(new Font(font.getName(), font.getStyle(), scaled_size));
}

public Font getFont() {
  return font;
}

public FontMetrics getFontMetrics(Font f) {
  return null;
}

public void setColor(Color color) {
  this.color = color;
  graphics.setColor(this.color);
}

public Color getColor() {
  return color;
}

/**
 * The clip of the wrapped graphics, in its own units: setClip(Region) hands it back unscaled, so
 * a clip saved and restored around a drawing comes back as it was.
 */
public Region getClip() {
  return graphics.getClip();
}

public void setClip(Region r) {
  graphics.setClip(r);
}

public void setClip(int x, int y, int w, int h) {

  // The clip is set in scaled units, but getClip() returns it unscaled, so setClip(int...) and
  // getClip() do not round-trip.
  graphics.setClip(gScaling.evaluateX(x),
    gScaling.evaluateY(y),
    gScaling.evaluateW(x, w),
    gScaling.evaluateH(y, h));
}

public void intersectClipWith(int x, int y, int w, int h) {
  graphics.intersectClipWith(gScaling.evaluateX(x),
    gScaling.evaluateY(y),
    gScaling.evaluateW(x, w),
    gScaling.evaluateH(y, h));
}

public void fillRect(int x, int y, int w, int h) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);

  // The width is computed from both the start and the length, so it may depend on where the
  // rectangle begins, not only on w.
  int width = gScaling.evaluateW(x, w);
  int height = gScaling.evaluateH(y, h);

  graphics.fillRect(scaled_x, scaled_y, width, height);
}

public void drawRect(int x, int y, int w, int h) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);
  int width = gScaling.evaluateW(x, w);
  int height = gScaling.evaluateH(y, h);

  graphics.drawRect(scaled_x, scaled_y, width, height);
}

public void drawLine(int x1, int y1, int x2, int y2) {
  int scaled_x1 = gScaling.evaluateX(x1);
  int scaled_y1 = gScaling.evaluateY(y1);
  int scaled_x2 = gScaling.evaluateX(x2);
  int scaled_y2 = gScaling.evaluateY(y2);

  // Each endpoint is converted on its own, with no width involved, unlike the rectangle methods.
  graphics.drawLine(scaled_x1, scaled_y1, scaled_x2, scaled_y2);
}

private int[] scaleSmallArrayX(int[]arg) {
  // A new array is filled, so the caller's coordinates are left unchanged. Differing x and y
  // lengths are not checked here and are left to the wrapped graphics.
  int[] result = new int[arg.length];
  for (int i=0; i<arg.length; i++) {
    result[i] = gScaling.evaluateX(arg[i]);
  }
  return result;
}

private int[] scaleSmallArrayY(int[]arg) {
  int[] result = new int[arg.length];
  for (int i=0; i<arg.length; i++) {
    result[i] = gScaling.evaluateY(arg[i]);
  }
  return result;
}

public void fillPolygon(int[]x, int[] y) {
  graphics.fillPolygon(scaleSmallArrayX(x), scaleSmallArrayY(y));
}

public void drawPolygon(int[]x, int[] y) {
  graphics.drawPolygon(scaleSmallArrayX(x), scaleSmallArrayY(y));
}

public void drawString(String s, int x, int y) {

  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);

  graphics.drawString(s, scaled_x, scaled_y);
}

public void fillOval(int x, int y, int w, int h) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);
  int width = gScaling.evaluateW(x, w);
  int height = gScaling.evaluateH(y, h);

  graphics.fillOval(scaled_x, scaled_y, width, height);
}

public void drawOval(int x, int y, int w, int h) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);
  int width = gScaling.evaluateW(x, w);
  int height = gScaling.evaluateH(y, h);

  graphics.drawOval(scaled_x, scaled_y, width, height);
}

public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
  graphics.fillArc(gScaling.evaluateX(x),
    gScaling.evaluateY(y),
    gScaling.evaluateW(x, w),
    gScaling.evaluateH(y, h),
    startAngle, arcAngle);
}

public boolean drawImage(Image image, int x, int y) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);
  // Only the position is scaled; with no size passed, the image size is whatever the wrapped
  // graphics uses.
  return graphics.drawImage(image, scaled_x, scaled_y);
}

public boolean drawImage(Image image, int x, int y, int w, int h, ImageObserver observer) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);
  int width = gScaling.evaluateW(x, w);
  int height = gScaling.evaluateH(y, h);
  return graphics.drawImage(image, scaled_x, scaled_y, width, height, observer);
}

public boolean drawImage(Image image, int x, int y, int w, int h, Color bgColor, ImageObserver observer) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);
  int width = gScaling.evaluateW(x, w);
  int height = gScaling.evaluateH(y, h);
  return graphics.drawImage(image, scaled_x, scaled_y, width, height, bgColor, observer);
}

public void drawString(String s, int x, int y, double theta) {
  int scaled_x = gScaling.evaluateX(x);
  int scaled_y = gScaling.evaluateY(y);
  // The angle is not scaled; only the anchor point is converted.
  graphics.drawString(s, scaled_x, scaled_y, theta);
}

}
