/*
 * Holds one command that fills an oval bounded by the box at x, y with width w and height h. It
 * reads and writes the X, Y, W and H record keys in the same layout. `scale` resizes both the
 * position and the size. `translate` returns a copy shifted by the point and keeps the size.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * QVG - Fill Oval command
 * 
 */
public class QVGfillOval extends QVGObject {
  int x;
  int y;
  int w;
  int h;

  QVGfillOval(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  QVGfillOval(ReadOnlyRecord r) {
    this.x = r.getInt("X");
    this.y = r.getInt("Y");
    this.w = r.getInt("W");
    this.h = r.getInt("H");
  }

  public void execute(Graphics g) {
    g.fillOval(x, y, w, h);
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
    // Unlike the string commands, the real width and height go through the scaling here, so the
    // oval grows or shrinks with the ratios.
    Rectangle r = scaleRectangle(x, y, w, h, ratiox, ratioy);
    return new QVGfillOval(r.getX(), r.getY(), r.getW(), r.getH());
  }

  public QVGObject translate(Point p) {
    // Only the corner moves; width and height stay as they are.
    return new QVGfillOval(x + p.getX(), y + p.getY(), w, h);
  }
  
  public String getId() {
    return ID;
  }
  final public static String ID = "FILLOVAL"; 
}
