/*
 * Records a charset switch as an index into CharToByteConverter's encoding names; files store the
 * name, and loading maps it back to an index with find.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.CharToByteConverter;
import qline.print.WinGraphics;
import qline.scm.Graphics;
import qline.scm.Point;

public class QVGSetCharset extends QVGObject {
    int x;

    public final static String ID = "SETCHARSET";
    public String getId() { return ID; }

    QVGSetCharset(int charset) {
        this.x = charset;
    }

    QVGSetCharset(ReadOnlyRecord r) {
        String s = r.getString("CHARSET");
        x = CharToByteConverter.getEncodingNames().find(s);
    }

    public void execute(Graphics g) {
        // Only WinGraphics can change charset; other targets ignore this element.
        if (g instanceof WinGraphics) {
            ((WinGraphics)g).setCharset(x);
        }
    }

    public FinalRecord toRecord() {
        Record r = createNewRecord();

        // An index past the end of the name list yields a record without CHARSET.
        if (x < CharToByteConverter.getEncodingNames().getSize()) {
            r.put("CHARSET", CharToByteConverter.getEncodingNames().get(x));
        }
        return r.makeFinal();
    }

    /**
     * There is no geometry, so scaling and translation return the same object.
     */
    public QVGObject scale(double ratiox, double ratioy) {
        return this;
    }

    public QVGObject translate(Point p) {
        return this;
    }
}
