/*
 * Records a straight line between two points and stores them as X1, Y1, X2, Y2.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public class QVGdrawLine extends QVGObject {

    /**
     * Despite their names, w and h hold the second endpoint, not a width and height.
     */
    int x; int y; int w; int h;

    public final static String ID = "DRAWLINE";
    public String getId() { return ID; }

    QVGdrawLine(int x1, int y1, int x2, int y2) {
	x = x1; y = y1; w = x2; h = y2;
    }

    QVGdrawLine(ReadOnlyRecord r) {
	x = r.getInt("X1");
	y = r.getInt("Y1");
	w = r.getInt("X2");
	h = r.getInt("Y2");
    }

    public void execute(Graphics g) {
	g.drawLine(x, y, w, h);
    }

    public FinalRecord toRecord() {
	Record r = createNewRecord();

	r.put("X1", x);
	r.put("Y1", y);
	r.put("X2", w);
	r.put("Y2", h);

	return r.makeFinal();
    }

    public QVGObject scale(double ratiox, double ratioy) {
        // scaleRectangle treats the endpoint as w and h, so both points are scaled by the same
        // per-axis ratios.
        Rectangle r = scaleRectangle(x, y, w, h, ratiox, ratioy);

        return new QVGdrawLine(r.getX(), r.getY(), r.getW(), r.getH());
    }

    public QVGObject translate(Point p) {
        // Both endpoints shift, keeping the line's length.
        return new QVGdrawLine(x + p.getX(), y + p.getY(),
                               w + p.getX(), h + p.getY());
    }
}
