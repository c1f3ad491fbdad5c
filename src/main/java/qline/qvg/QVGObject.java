/*
 * Base for one recorded drawing operation: it can replay itself on a Graphics, serialize to a
 * record tagged with its ID, and produce scaled or translated copies.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.Rectangle;

public abstract class QVGObject {

    public abstract void execute(Graphics g);
    public abstract FinalRecord toRecord();
    public abstract String getId();
    public abstract QVGObject scale(double ratiox, double ratioy);
    public abstract QVGObject translate(Point p);

    /**
     * The cast truncates toward zero; 7 scaled by 0.5 gives 3.
     */
    protected int scaleCoord(int coord, double ratio) {
        return (int)(coord * ratio);
    }

    protected Rectangle scaleRectangle(int x, int y, int w, int h, 
                                       double ratiox, double ratioy) {
        return new Rectangle(scaleCoord(x, ratiox), scaleCoord(y, ratioy),
                             scaleCoord(w, ratiox), scaleCoord(h, ratioy));
    }

    /**
     * Seeds the ID key that createFromRecord dispatches on.
     */
    public final Record createNewRecord() {
        return Record.createOneElementRecord("ID", getId());
    }
}
