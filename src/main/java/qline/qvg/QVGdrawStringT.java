/*
 * Holds one command that draws a string at a point, rotated by the angle `t` in the `THETA` key.
 * It is serialized through the same STRING, X and Y keys as the plain draw-string command, plus
 * that angle. `scale` and `translate` return new commands that keep the angle and move only the
 * anchor point.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * QVG - draw String Transform command
 * 
 */
public class QVGdrawStringT extends QVGObject {
  int x;
  int y;
  String s;
  double t;

  QVGdrawStringT(String s, int x, int y, double theta) {
    this.s = s;
    this.y = y;
    this.x = x;
    this.t = theta;
  }

  QVGdrawStringT(ReadOnlyRecord r) {
    this.s = r.getString("STRING");
    this.x = r.getInt("X");
    this.y = r.getInt("Y");
    this.t = r.getDouble("THETA");
  }

  public void execute(Graphics g) {
    g.drawString(s, x, y, t);
  }

  public FinalRecord toRecord() {
    Record r = super.createNewRecord();
    r.put("STRING", s);
    r.put("X", x);
    r.put("Y", y);
    // With a zero angle, THETA is not stored. Instead, the plain draw-string ID is written under
    // the ID key, so the record describes an unrotated QVGdrawString.
    if (t != 0)
      r.put("THETA", t);
    else
      r.put("ID", QVGdrawString.ID);
    return r.makeFinal();
  }

  public QVGObject scale(double ratiox, double ratioy) {
    // Only the anchor point is scaled; the rotation angle is carried over unchanged.
    Rectangle r = scaleRectangle(x, y, 0, 0, ratiox, ratioy);
    return new QVGdrawStringT(s, r.getX(), r.getY(), t);
  }

  public QVGObject translate(Point p) {
    return new QVGdrawStringT(s, x + p.getX(), y + p.getY(), t);
  }
  
  public String getId() { return ID;}
  final public static String ID = "DRAWSTRINGT";
}
