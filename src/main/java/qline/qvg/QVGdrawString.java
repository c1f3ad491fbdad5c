/*
 * Holds one command that draws a text string with its baseline start at a fixed point. The command
 * is built directly or read back from a record under the STRING, X and Y keys. `toRecord` writes
 * those same keys, so the two forms round-trip. `scale` and `translate` never change this object;
 * they return new commands that move only the anchor point.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

/**
 * QVG - draw String command
 * 
 */
public class QVGdrawString extends QVGObject {
  int x;
  int y;
  String s;

  QVGdrawString(String s, int x, int y) {
    this.x = x;
    this.y = y;
    this.s = s;
  }

  QVGdrawString(ReadOnlyRecord r) {
    this.s = r.getString("STRING");
    this.x = r.getInt("X");
    this.y = r.getInt("Y");
  }

  public void execute(Graphics g) {
    g.drawString(s, x, y);
  }

  public FinalRecord toRecord() {
    Record r = super.createNewRecord();
    r.put("STRING", s);
    r.put("X", x);
    r.put("Y", y);
    return r.makeFinal();
  }

  public QVGObject scale(double ratiox, double ratioy) {
    // The string has no size here, so zero width and height are passed and only the scaled
    // position is used.
    Rectangle r = scaleRectangle(x, y, 0, 0, ratiox, ratioy);

    return new QVGdrawString(s, r.getX(), r.getY());
  }

  public QVGObject translate(Point p) {
    return new QVGdrawString(s, x + p.getX(), y + p.getY());
  }
  
  public String getId() {
    return ID;
  }
  
  final public static String ID = "DRAWSTRING";
}
