/*
 * Adapter that puts this library's Graphics interface over a java.awt.Graphics. It converts the
 * library's Font, Color and Image objects to AWT ones on each call. disposeJavaG decides whether
 * dispose() also releases the AWT object; children from create() always own their AWT copy. After
 * dispose() the field g is null, and finalize() reports any instance that was never disposed.
 */
package qline.scm;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

public class ScreenGraphics extends Graphics {

protected java.awt.Graphics g;
protected Font font;
protected Color color;
protected boolean disposeJavaG;

public ScreenGraphics(java.awt.Graphics g, boolean disposeJavaG) {
  this.g = g;
  // Snapshots the AWT font and colour so getFont()/getColor() return values before any setter is
  // called.
  this.font = new Font(g.getFont());
  this.color = new Color(g.getColor());
  this.disposeJavaG = disposeJavaG;
}

public java.awt.Graphics getJavaGraphics() {
  return g;
}

public  Graphics create(int x, int y, int w, int h) {
  // The child owns the AWT copy from g.create(), so disposing it releases that copy, not the
  // parent's graphics.
  return new ScreenGraphics(g.create(x, y, w, h), true);
}

public Graphics create() {
  return new ScreenGraphics(g.create(), true);
}

public void fillRect(int x, int y, int w, int h) {
  g.fillRect(x, y, w, h);
}

public void drawRect(int x, int y, int w, int h) {
  g.drawRect(x, y, w, h);
}

public void drawOval(int x, int y, int w, int h) {
  g.drawOval(x, y, w, h);
}

public void setFont(Font font) {
  this.font = font;
  g.setFont(font.getJavaFont());
}

public Font getFont() {
  return font;
}

public FontMetrics getFontMetrics(Font f) {
  return new FontMetrics(g.getFontMetrics(f.getJavaFont()));
}

public void setColor(Color color) {
  this.color = color;
  g.setColor(color.getJavaColor());
}

public Color getColor() {
  return color;
}

public void drawLine(int x1, int y1, int x2, int y2) {
  g.drawLine(x1, y1, x2, y2);
}

public void fillPolygon(int[]x, int[] y) {
  // Both arrays must have the same length; that length is the point count passed to AWT.
  if (x.length != y.length) {
    throw new IllegalArgumentException("Złe rozmiary tablic");
  }
  g.fillPolygon(x, y, x.length);
}

public void drawPolygon(int[]x, int[] y) {
  if (x.length != y.length) {
    throw new IllegalArgumentException("Złe rozmiary tablic");
  }
  g.drawPolygon(x, y, x.length);
}

public void drawString(String s, int x, int y) {
  g.drawString(s, x, y);
}

public void drawChars(char[] chars, int off, int len, int x, int y) {
  g.drawChars(chars, off, len, x, y);
}

public void translate(int x, int y) {
  g.translate(x, y);
}

public void fillOval(int x, int y, int w, int h) {
  g.fillOval(x, y, w, h);
}

public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
  g.fillArc(x, y, w, h, startAngle, arcAngle);
}

public Rectangle getClipBounds() {
  // AWT returns null when no clip is set, which becomes a 0,0,0,0 rectangle here.
  return new Rectangle(g.getClipBounds());
}

public Region getClip() {
  return new Region(new Rectangle(g.getClipBounds()));
}

public void setClip(int x, int y, int w, int h) {
  g.setClip(x, y, w, h);
}

public void intersectClipWith(int x, int y, int w, int h) {
  g.clipRect(x, y, w, h);
}

public void dispose() {
  if (disposeJavaG) {
    g.dispose();
  }
  // Cleared even when the AWT object is not disposed, so any later drawing call on this object
  // throws.
  g = null;
}

public void finalize() throws Throwable {
  // A non-null g means dispose() was never called; a warning is printed to standard error.
  if (g != null) {
    System.err.println("Nie zwolniony obiekt Graphics!");
  }
  super.finalize();
}

public boolean drawImage(Image image, int x, int y) {
  // A null observer is passed, so no image-loading updates are reported.
  return g.drawImage(image.getJavaImage(), x, y, null);
}

public boolean drawImage(Image image, int x, int y, int w, int h, ImageObserver observer) {
  return g.drawImage(image.getJavaImage(), x, y, w, h, observer);
}

public boolean drawImage(Image image, int x, int y, int w, int h, Color bgColor, ImageObserver observer) {
  return g.drawImage(image.getJavaImage(), x, y, w, h, bgColor.getJavaColor(), observer);
}

private void rotate(double theta, double x, double y) {
  // Only Graphics2D can rotate; otherwise a message is printed for a non-zero angle and the text
  // is drawn unrotated.
  if (g instanceof Graphics2D) {
    ((Graphics2D)g).rotate(theta, x, y);
  } else if (theta != 0.0) {
    System.out.println("ScreenGraphics.rotate() not implemented");
  }
}

public void drawString(String s, int x, int y, double theta) {
  // Rotation pivots on the text anchor; rotating back by -theta afterwards restores the previous
  // transform.
  rotate(theta, x, y);
  drawString(s, x, y);
  rotate(-theta, x, y);
}


}
