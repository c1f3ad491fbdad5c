/*
 * Holds one command that makes a font current for the string commands after it. The record stores
 * the font name, size and style, with the style turned to text by `toStringStyle` and back by
 * `toStyle`. Scaling changes only the size; translating returns the same instance.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;

/**
 * QVG - Set Font command
 * 
 */
public class QVGsetFont extends QVGObject {
  private qline.scm.Font f;

  public QVGsetFont(qline.scm.Font font) {
    f = font;
  }

  QVGsetFont(ReadOnlyRecord r) {
    f = new qline.scm.Font(r.getString("FONTNAME"), qline.scm.Font.toStyle(r.getString("STYLE")),
        r.getInt("SIZE"));
  }

  public void execute(Graphics g) {
    g.setFont(f);
  }

  public FinalRecord toRecord() {
    Record r = super.createNewRecord();
    r.put("FONTNAME", f.getName());
    r.put("SIZE", f.getSize());
    r.put("STYLE", qline.scm.Font.toStringStyle(f.getStyle()));
    return r.makeFinal();
  }

  public QVGObject scale(double ratiox, double ratioy) {
    // The smaller of the two ratios is used, so text never grows past either axis. For example,
    // ratios 2 and 0.5 scale a size-12 font by 0.5.
    double ratio = Math.min(ratiox, ratioy);
    int size = scaleCoord(f.getSize(), ratio);
    return new QVGsetFont(new qline.scm.Font(f.getName(), f.getStyle(), size));
  }

  public QVGObject translate(Point p) {
    return this;
  }
  
  public String getId() { return ID; }
  final public static String ID = "SETFONT"; 
}
