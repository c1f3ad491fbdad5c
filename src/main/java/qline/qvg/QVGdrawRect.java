/*
 * Records a rectangle outline by origin and size, stored as X, Y, W, H, the same layout the oval
 * element uses.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public class QVGdrawRect extends QVGObject{

    int x; int y; int w; int h;

    public final static String ID = "DRAWRECT";
    public String getId() { return ID; }

    QVGdrawRect(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.w = w; this.h = h;
    }

    QVGdrawRect(ReadOnlyRecord r) {
        x = r.getInt("X");
        y = r.getInt("Y");
        w = r.getInt("W");
        h = r.getInt("H");
    }

    public void execute(Graphics g) {
        g.drawRect(x, y, w, h);
    }

    public FinalRecord toRecord() {
	Record r = createNewRecord();

	r.put("X", x);
	r.put("Y", y);
	r.put("W", w);
	r.put("H", h);

	return r.makeFinal();
    }

    public QVGObject scale(double ratiox, double ratioy) {
        // Each value is scaled and truncated on its own, so with ratio 0.5 a rectangle at x 3 with
        // width 3 becomes x 1, width 1, and its right edge moves from 6 to 2.
        Rectangle r = scaleRectangle(x, y, w, h, ratiox, ratioy);

        return new QVGdrawRect(r.getX(), r.getY(), r.getW(), r.getH());
    }

    public QVGObject translate(Point p) {
        // Only the origin moves.
        return new QVGdrawRect(x + p.getX(), y + p.getY(), w, h);
    }
}
