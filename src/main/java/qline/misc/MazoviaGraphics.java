/*
 * A Graphics wrapper that forwards every call to another Graphics except the three-argument
 * drawString. When a string contains characters from U+2500 to U+253C, the Unicode box-drawing
 * range, it is drawn one character at a time, and those characters are drawn as line segments
 * inside a cell as wide as the digit 0. dispose releases the wrapped object only when disposeAfter
 * is true and then drops the reference, so the wrapper cannot be used after dispose.
 */
package qline.misc;

import java.awt.image.ImageObserver;

import qline.scm.Color;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Region;

public class MazoviaGraphics extends Graphics {
  private Graphics g;
  /**
   * The one-argument constructor passes false, which leaves disposal of the wrapped Graphics to
   * the caller.
   */
  private boolean disposeAfter;
  
  public MazoviaGraphics(Graphics g) {
    this(g, false);
  }
  
  public MazoviaGraphics(Graphics g, boolean disposeAfter) {
    this.g = g;
    this.disposeAfter = disposeAfter;
  }
  
  public void drawString(String s, int x, int y) {
    // Strings with no frame characters are drawn with a single forwarded call.
    if (hasFrames(s))
      drawStringWithFrames(s, x, y);
    else
      g.drawString(s, x, y);
  }
  
  private boolean hasFrames(String s) {
    int len = s.length();
    for(int i=0; i<len; i++)
      if (isFrame(s.charAt(i))) return true;
    return false;
  }
  
  private boolean isFrame(char c) {
    // This range also covers code points that drawFrame has no case for; those get mask 0, draw
    // nothing and still take up one cell.
    if ((c >= 0x2500) && (c <= 0x253c)) return true;
    return false;
  }
  
  private void drawStringWithFrames(String s, int x, int y) {
    FontMetrics fm = getFontMetrics(getFont());
    // Every frame character advances x by the width of 0, while other characters advance by their
    // own width.
    int w = fm.getWidth('0');
    int h = fm.getHeight();
    int desc = fm.getDescent();
    int len = s.length();
    for(int i=0; i<len; i++) {
      char c = s.charAt(i);
      if (isFrame(c)) {
        // y is the baseline, so y-h+desc is the top of the line box; for example, height 16,
        // descent 4 and baseline 20 give a top of 8 and a bottom of 8+15 = 23.
        drawFrame(c, x, y-h+desc, w-1, h-1);
        x += w;
      }
      else {
        // Other characters are drawn one at a time because x has to track the mixed widths.
        g.drawString(c+"", x, y);
        x += fm.getWidth(c);
      }
    }
  }
  
  private void drawFrame(char c, int x, int y, int w, int h) {
    int s = 0;
    // s holds the segment bits drawn from the cell centre, as tested below: 8 left, 4 up, 2 right,
    // 1 down; for example, 0x250c gives 3 (right and down), and 0x253c gives 15 (all four).
    switch(c) {
    case 0x2500:
      s = 10;
      break;
    case 0x2502:
      s = 5;
      break;      
    case 0x250c:
      s = 3;
      break;      
    case 0x2510:
      s = 9;
      break;      
    case 0x2514:
      s = 6;
      break;      
    case 0x2518:
      s = 12;
      break;      
    case 0x251c:
      s = 7;
      break;      
    case 0x2524:
      s = 13;
      break;      
    case 0x252c:
      s = 11;
      break;      
    case 0x2534:
      s = 14;
      break;      
   case 0x253c:
      s = 15;
      break;      
    default:
      s = 0;
      break;
    }
    
    // The centre offsets are half the cell size; for example, w 7 gives dx 3.
    int dx = w>>1;
    int dy = h>>1;
    
    if ((s & 8) != 0) // left
      g.drawLine(x, y+dy, x+dx, y+dy);
      
    if ((s & 4) != 0) // up:
      g.drawLine(x+dx, y, x+dx, y+dy);
      
    if ((s & 2) != 0) // right
      g.drawLine(x+dx, y+dy, x+w, y+dy);
      
    if ((s & 1) != 0) // down
      g.drawLine(x+dx, y+dy, x+dx, y+h);
  }
  
  //----------------------------------------------------------------------
  // Forwarded methods
  //----------------------------------------------------------------------
  
  public void dispose() {
    if (disposeAfter)
      g.dispose();
    g = null;
  }
  
  public Font getFont() {
    return g.getFont();
  }

  public Graphics create() {
    // Returns the wrapped object's copy, so drawing on it does not get frame handling.
    return g.create();
  }
  
  public boolean drawImage(Image image, int x, int y, int w, int h, Color bgColor, ImageObserver observer) {
    return g.drawImage(image, x, y, w, h, bgColor, observer);
  }
  
  public void setFont(Font font) {
    g.setFont(font);
  }
  
  public void drawString(String s, int x, int y, double theta) {
    g.drawString(s, x, y, theta);
  }
  
  public void setColor(Color color) {
    g.setColor(color);
  }
  
  public boolean drawImage(Image image, int x, int y, int w, int h, ImageObserver observer) {
    return g.drawImage(image, x, y, w, h, observer);
  }
  
  public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
    g.fillArc(x, y, w, h, startAngle, arcAngle);
  }
  
  public void drawRect(int x, int y, int w, int h) {
    g.drawRect(x, y, w, h);
  }
  
  public void intersectClipWith(int x, int y, int w, int h) {
    g.intersectClipWith(x, y, w, h);
  }
  
  public void fillPolygon(int[] x, int[] y) {
    g.fillPolygon(x, y);
  }
  
  public void translate(int x, int y) {
    g.translate(x, y);
  }
  
  public void drawLine(int x1, int y1, int x2, int y2) {
    g.drawLine(x1, y1, x2, y2);
  }
  
  public boolean drawImage(Image image, int x, int y) {
    return g.drawImage(image, x, y);
  }
  
  public void drawOval(int x, int y, int w, int h) {
    g.drawOval(x, y, w, h);
  }
  
  public void fillOval(int x, int y, int w, int h) {
    g.fillOval(x, y, w, h);
  }
  
  public FontMetrics getFontMetrics(Font f) {
    return g.getFontMetrics(f);
  }
  
  public void setClip(int x, int y, int w, int h) {
    g.setClip(x, y, w, h);
  }
  
  public void fillRect(int x, int y, int w, int h) {
    g.fillRect(x, y, w, h);
  }
  
  public Color getColor() {
    return g.getColor();
  }
  
  public void drawPolygon(int[] x, int[] y) {
    g.drawPolygon(x, y);
  }
  
  public Region getClip() {
    return g.getClip();
  }
}
