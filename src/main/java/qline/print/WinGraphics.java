package qline.print;

import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

import qline.basics.Basic;
import qline.scm.Color;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Rectangle;
import qline.scm.Region;
import qline.win.Win;

/**
 * WinGraphics to printer graphics environment
 */
public class WinGraphics extends Graphics {
  private Font f;
  private Color c;
  private Rectangle clip, fullclip;
  private NativePrinter np;
  private WinPrintJob pj;
  private int dx, dy;
  private Color actualColor = null;
  private Font actualFont = null;
  private boolean clipSupport;

  public WinGraphics(NativePrinter np) {
    // Insets the clip by one pixel on every side. For a 4800 x 6600 imageable area the clip is (1,
    // 1, 4798, 6598); assure() widens it back by one pixel when passing it to the printer.
    this(np, new Rectangle(1, 1, np.getImageableResX() - 2, np.getImageableResY() - 2), null, null, 0, 0);
    setClip(1, 1, np.getImageableResX() - 2, np.getImageableResY() - 2);
    // Reassigns clip and fullclip to the inset rectangle whether or not clipping is supported,
    // because setClip returns early when it is not.
    clip = new Rectangle(1, 1, np.getImageableResX() - 2, np.getImageableResY() - 2);
    fullclip = new Rectangle(clip.getX(), clip.getY(), clip.getW(), clip.getH());
    setFont(Win.DEFAULT_BIG_FONT);
    setColor(Color.BLACK);
    clipSupport = (np.isRectClippingSupported() != 0);
  }

  public WinGraphics(NativePrinter np, Rectangle clip, Font f, Color c, int dx, int dy) {
    this.np = np;
    this.clip = clip;
    this.fullclip = new Rectangle(clip.getX(), clip.getY(), clip.getW(), clip.getH());
    this.f = f;
    this.c = c;
    this.dx = dx;
    this.dy = dy;
    clipSupport = (np.isRectClippingSupported() != 0);
  }

  /**
   * Creates a new Graphics that is a copy of this Graphics.
   * @returns a new Graphics that is a copy of this Graphics.
   */
  public Graphics create() {
    // The copy's fullclip is taken from this object's current clip, so setClip on the copy can
    // never widen it beyond this clip.
    WinGraphics ng = new WinGraphics(np, clip, f, c, dx, dy);
    return ng;
  }

  /**
   * Set graphics environment according to current parameters
   */
  public void assure() {
    basicSetFont(f);
    basicSetColor(c);
    // Expands the clip by one pixel on each side, matching the one-pixel inset made in the
    // constructor.
    if (clipSupport) np.setClipRect(clip.getX() - 1, clip.getY() - 1, clip.getW() + 2, clip.getH() + 2);
  }

  /**
   * Translate the current graphic context
   * @param x the X coordinate change
   * @param y the Y coordinate change
   */
  public void translate(int x, int y) {
    // Offsets accumulate; getClip subtracts them again to report the clip in caller coordinates.
    dx += x;
    dy += y;
  }

  public void dispose() {
  }

  // --------------------------------------------------------------------------
  // GRAPHICS CONTEXT PARAMETERS
  // --------------------------------------------------------------------------

  /**
   * Sets graphic font
   * @param font the Font object to be used
   */
  public void setFont(Font font) {
    f = font;
  }

  /**
   * Gets current font
   * @returns the Font object to be used
   */
  public Font getFont() {
    return f;
  }

  public int getCharset() {
    return lastcharset;
  }

  public void tempSetFont(qline.scm.Font f) {
    basicSetFont(f);
  }

  public void basicSetFont(qline.scm.Font f) {
    // Caches the last font sent to the printer, so the native font is selected only when it
    // changes.
    if (actualFont == null || !actualFont.equals(f)) {
      boolean simple = true;
      actualFont = f;
      int type = 0;
      // The three logical font names map to native types 0, 1 and 2; any other name is selected by
      // its Java font name and size.
      if (f.getName().equalsIgnoreCase(Win.SERIF_FONT)) type = 2;
      else if (f.getName().equalsIgnoreCase(Win.SANS_SERIF_FONT)) type = 0;
      else if (f.getName().equalsIgnoreCase(Win.MONOSPACED_FONT)) type = 1;
      else simple = false;

      int attrib = 0;
      // Bit 1 means bold and bit 2 means italic, so bold italic gives attrib 3.
      if (f.isBold()) {
        attrib++;
      }
      if (f.isItalic()) {
        attrib += 2;
      }
      if (simple)
        np.setFont(type, f.getSize(), attrib, 0);
      else
        np.setFontByName(WinPrintJob.stringtoBytes(f.getJavaFont().getName(), 0), f.getJavaFont().getSize(), attrib, 0);
    }
  }

  int lastcharset = -1;

  public void setCharset(int charset) {
    // lastcharset starts at -1, so the first call always reaches the printer.
    if (lastcharset == charset) return;
    np.setCharset(charset);
    lastcharset = charset;
  }

  public FontMetrics getFontMetrics(Font f) {
    return getFontMetrics(f, 0);
  }

  public FontMetrics getFontMetrics(Font f, int charset) {
    return new WinFontMetrics(np, this, f, charset);
  }

  public void basicSetColor(Color c) {
    if (actualColor == null || !actualColor.equals(c)) np.setColor(c.getRed(), c.getGreen(), c.getBlue());
  }

  /**
   * Sets graphic color
   * @param color the color Object to be used
   */
  public void setColor(Color color) {
    c = color;
  }

  /**
   * Gets current color
   * @returns the color Object to be used
   */
  public Color getColor() {
    return c;
  }

  public Region getClip() {
    return new Region(clip.translate(-dx, -dy));
  }

  public void setClip(int x, int y, int w, int h) {
    if (!clipSupport) return;
    x += dx;
    y += dy;
    // Intersects with fullclip, so a new clip can never exceed the initial area. A disjoint
    // request yields Rectangle.ZERO instead of null.
    clip = fullclip.getIntersection(new Rectangle(x, y, w, h));
    if (clip == null) {
      clip = Rectangle.ZERO;
    }
    log("clipping intersection:full:" + fullclip + " wanted:" + (new Rectangle(x, y, w, h)) + " now:" + clip);
  }

  public void intersectClipWith(int x, int y, int w, int h) {
    if (!clipSupport) return;
    Rectangle r = clip;
    x += dx;
    y += dy;
    // Intersects with the current clip, so this call can only narrow the clip.
    clip = clip.getIntersection(new Rectangle(x, y, w, h));
    if (clip == null) {
      clip = Rectangle.ZERO;
    }
    log("clipping intersection:before:" + r + " wanted:" + (new Rectangle(x, y, w, h)) + " now:" + clip);
  }

  /**
   * Fills a rectangle delimited by four coordinates. x and y determine the left upper corner of the
   * rectangle.
   *
   * @param x The left upper corner X coordinate
   * @param y The left upper corner Y coordinate
   * @param w The width of the rectangle
   * @param h The height of the rectangle
   */
  public void fillRect(int x, int y, int w, int h) {
    assure();
    np.fillRect(dx + x, dy + y, w, h);
  }

  /**
   * Draws a wireframe rectangle delimited by four coordinates. x and y determine the left upper corner of the
   * rectangle.
   *
   * @param x  The left upper corner X coordinate
   * @param y  The left upper corner Y coordinate
   * @param w  The width of the rectangle
   * @param h  The height of the rectangle
   */
  public void drawRect(int x, int y, int w, int h) {
    assure();
    np.drawRect(dx + x, dy + y, w, h);
  }

  /**
   * Draw a line, using the current color, between the points (x1, y1) and
   * (x2, y2)in this graphics context's coordinate
   * system.
   * @param     x1   the first point's <i>x</i> coordinate.
   * @param     y1   the first point's <i>y</i> coordinate.
   * @param     x2   the second point's <i>x</i> coordinate.
   * @param     y2   the second point's <i>y</i> coordinate.
   */
  public void drawLine(int x1, int y1, int x2, int y2) {
    assure();
    np.drawLine(dx + x1, dy + y1, dx + x2, dy + y2);
  }

  public void fillPolygon(int[] x, int[] y) {
    Basic.error("unsupported in winprint: fillPoly");
  }

  public void drawPolygon(int[] x, int[] y) {
    Basic.error("unsupported in winprint: drawPoly");
  }

  public void drawString(String s, int x, int y) {
    // empty and single-space strings are not printed
    if (s.equals("") || s.equals(" ")) return;
    assure();
    FontMetrics fm = getFontMetrics(getFont(), lastcharset);
    // Native text is placed by its top edge, so the baseline y is moved up by the font ascent.
    np.drawString(dx + x, dy + y - fm.getAscent(), 0, WinPrintJob.stringtoBytes(s, lastcharset));
  }

  public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
    Basic.error("unsupported in winprint: fillArc");
  }

  public void fillOval(int x, int y, int w, int h) {
    assure();
    np.fillOval(dx + x, dy + y, w, h);
  }

  public void drawOval(int x, int y, int w, int h) {
    assure();
    np.drawOval(dx + x, dy + y, w, h);
  }

  public boolean drawImage(Image image, int x, int y) {
    assure();
    int w = image.getWidth();
    int h = image.getHeight();
    int pixels[] = new int[w * h];
    PixelGrabber pg = new PixelGrabber(image.getJavaImage(), 0, 0, w, h, pixels, 0, w);
    // pobierz pixele
    try {
      // If the wait is interrupted, nothing is printed and false is returned.
      pg.grabPixels();
    } catch (InterruptedException e) {
      System.err.println("interrupted waiting for pixels!");
      Thread.currentThread().interrupt();
      return false;
    }
    // rows are stored bottom-up, each row padded to a multiple of 4 pixels
    int w4 = ((w + 3) / 4) * 4;
    byte[] bpix = new byte[w4 * h * 3];
    for (int xx = 0; xx < w; ++xx)
      for (int yy = 0; yy < h; ++yy) {
        bpix[(w4 * (h - 1 - yy) + xx) * 3] = (byte) (pixels[xx + yy * w] & 255); //blue
        bpix[(w4 * (h - 1 - yy) + xx) * 3 + 1] = (byte) ((pixels[xx + yy * w] >> 8) & 255); //green
        bpix[(w4 * (h - 1 - yy) + xx) * 3 + 2] = (byte) ((pixels[xx + yy * w] >> 16) & 255); //red
      }

    // The image is printed at its own size; the other overload passes xw and xh as the target
    // size.
    np.printImage(dx + x, dy + y, w, h, w, h, bpix);
    return true;
  }

  public boolean drawImage(Image image, int x, int y, int xw, int xh, ImageObserver observer) {
    assure();
    int w = image.getWidth();
    int h = image.getHeight();
    int pixels[] = new int[w * h];
    PixelGrabber pg = new PixelGrabber(image.getJavaImage(), 0, 0, w, h, pixels, 0, w);
    // pobierz pixele
    try {
      pg.grabPixels();
    } catch (InterruptedException e) {
      System.err.println("interrupted waiting for pixels!");
      Thread.currentThread().interrupt();
      return false;
    }
    // rows are stored bottom-up, each row padded to a multiple of 4 pixels
    int w4 = ((w + 3) / 4) * 4;
    byte[] bpix = new byte[w4 * h * 3];
    for (int xx = 0; xx < w; ++xx)
      for (int yy = 0; yy < h; ++yy) {
        bpix[(w4 * (h - 1 - yy) + xx) * 3] = (byte) (pixels[xx + yy * w] & 255); //blue
        bpix[(w4 * (h - 1 - yy) + xx) * 3 + 1] = (byte) ((pixels[xx + yy * w] >> 8) & 255); //green
        bpix[(w4 * (h - 1 - yy) + xx) * 3 + 2] = (byte) ((pixels[xx + yy * w] >> 16) & 255); //red
      }

    np.printImage(dx + x, dy + y, xw, xh, w, h, bpix);
    return true;
  }

  public boolean drawImage(Image image, int x, int y, int w, int h, Color bgColor, ImageObserver observer) {
    Basic.error("unsupported in winprint: drawImage");
    return false;
  }

  /**
   * Draws the supplied String at coordinates x and y
   * rotated by the angle theta.
   *
   * @param s the String to be drawn
   * @param x the left end of the baseline where the String should be drawn
   * @param y the base coordinate in the Y axis for all characters
   * @param theta the angle to rotate
   */
  public void drawString(String s, int x, int y, double theta) {
    // Only a zero angle goes through the plain drawString, so the empty and single-space skip
    // applies only in that case.
    if (theta == 0) {
      drawString(s, x, y);
      return;
    } else theta = -theta;
    assure();
    FontMetrics fm = getFontMetrics(getFont(), lastcharset);
    int wysokosc = fm.getAscent();
    // Converts radians to tenths of a degree: -pi/2 after negation gives -900.
    int k = (int) (theta * 1800 / Math.PI);

    // Shifts the start point by the ascent along the rotated vertical, so the baseline passes
    // through (x, y). At theta = 0 this reduces to y - ascent.
    int wysx = (int) (Math.sin(theta) * wysokosc);
    int wysy = (int) (Math.cos(theta) * wysokosc);

    // This only writes a warning; the string is still drawn.
    if ((dx + x - wysx) > (dx + clip.getW() + clip.getLocation().getX()))
      System.out.println(
          "druk poza obszarem ? dajcie znać JKL:" + s + " x:" + (x + dx - wysx) + " y:" + (y + dy - wysy) + " dx:" + dx + " " + clip);
    np.drawString(dx + x - wysx, dy + y - wysy, k, WinPrintJob.stringtoBytes(s, lastcharset));
  }

  public void log(String s) {
    np.logString(WinPrintJob.stringtoBytes(s, 0));
  }
}
