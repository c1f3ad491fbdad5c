/*
 * Holds one command that fills the rectangle at x, y with width w and height h. Its record form
 * uses the X, Y, W and H keys, and both constructors match that layout. Geometric changes return
 * new instances: `scale` resizes position and size, while `translate` shifts the corner only.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * QVG - fill rectangle
 * 
 */
public class QVGfillRect extends QVGObject {
  int x;
  int y;
  int w;
  int h;

  QVGfillRect(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  QVGfillRect(ReadOnlyRecord r) {
    this.x = r.getInt("X");
    this.y = r.getInt("Y");
    this.w = r.getInt("W");
    this.h = r.getInt("H");
  }

  public void execute(Graphics g) {
    g.fillRect(x, y, w, h);
  }

  public FinalRecord toRecord() {
    Record r = super.createNewRecord();
    r.put("X", x);
    r.put("Y", y);
    r.put("W", w);
    r.put("H", h);
    return r.makeFinal();
  }

  public QVGObject scale(double ratiox, double ratioy) {
    // Position and size are scaled together, so a box of 10 by 20 at ratios 2 and 3 becomes 20 by
    // 60 before any rounding.
    Rectangle r = scaleRectangle(x, y, w, h, ratiox, ratioy);
    return new QVGfillRect(r.getX(), r.getY(), r.getW(), r.getH());
  }

  public QVGObject translate(Point p) {
    // A shift changes the corner only, never the extent.
    return new QVGfillRect(x + p.getX(), y + p.getY(), w, h);
  }
  
  public String getId() {
    return ID;
  }
  final public static String ID = "FILLRECT";
  

}
