/*
 * Records an oval outline given by its bounding box origin and size, stored as X, Y, W, H.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public class QVGdrawOval extends QVGObject{

    public final static String ID = "DRAWOVAL";
    public String getId() { return ID; }

    int x; int y; int w; int h;

    QVGdrawOval(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.w = w; this.h = h;
    }

    QVGdrawOval(ReadOnlyRecord r) {
        x = r.getInt("X");
        y = r.getInt("Y");
        w = r.getInt("W");
        h = r.getInt("H");
    }

    public void execute(Graphics g) {
        g.drawOval(x, y, w, h);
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
        // Scaling applies to the size as well as the origin; with ratio 2 a 10x5 box at (1,1)
        // becomes 20x10 at (2,2).
        Rectangle r = scaleRectangle(x, y, w, h, ratiox, ratioy);

        return new QVGdrawOval(r.getX(), r.getY(), r.getW(), r.getH());
    }

    public QVGObject translate(Point p) {
        // Translation moves the bounding box without changing its size.
        return new QVGdrawOval(x + p.getX(), y + p.getY(), w, h);
    }
}
