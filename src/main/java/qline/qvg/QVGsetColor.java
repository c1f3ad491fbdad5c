/*
 * Holds one command that makes a color current for the drawing commands executed after it.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Point;

/**
 * QVG - set color command
 * 
 */
public class QVGsetColor extends QVGObject {
  private Color c;

  QVGsetColor(Color color) {
    c = color;
  }

  QVGsetColor(ReadOnlyRecord r) {
    // The color is read from the same string form that `toRecord` writes with `toHexString`, so
    // saving and reloading keeps the color.
    this.c = new Color(r.getString("COLOR"));
  }

  public void execute(Graphics g) {
    g.setColor(c);
  }

  public FinalRecord toRecord() {
    Record r = super.createNewRecord();
    r.put("COLOR", c.toHexString());
    return r.makeFinal();
  }

  public QVGObject scale(double ratiox, double ratioy) {
    // A color has no geometry, so scaling and translating return this very instance instead of a
    // copy.
    return this;
  }

  public QVGObject translate(Point p) {
    return this;
  }
  
  public String getId() {
    return ID;
  }
  
  final public static String ID = "SETCOLOR";
}
