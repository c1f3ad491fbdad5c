/*
 * Records an image draw at a position, optionally with a target width and height, and can rebuild
 * the image from a record. whused, 1 or 0, chooses between the sized and the natural-size
 * drawImage call and whether W and H are stored.
 */
package qline.qvg;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.File;
import qline.scm.BitmapImage;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.ImageDecoder;
import qline.scm.ImageEncoder;
import qline.scm.Point;
import qline.scm.Rectangle;

public class QVGdrawImage extends QVGObject{

    public final static String ID = "DRAWIMAGE";
    public String getId() { return ID; }

    int x;
    int y;
    Image i;
    int w;
    int h;

    int whused = 0;

    QVGdrawImage(Image image, int x, int y) {
	this.x = x; this.y = y; this.i = image;
    }

    QVGdrawImage(Image image, int x, int y, int w, int h) {
        this.x = x; this.y = y; this.i = image;
        this.w = w; this.h = h; whused = 1;
    }

    QVGdrawImage(ReadOnlyRecord r) {
        // An IMAGE value starting with # is decoded data; otherwise it is a file path, loaded only
        // if the file exists, so i may stay null.
        String sImage = r.getString("IMAGE", "");

        if (sImage.length() > 0) {
            if ("#".equals(sImage.substring(0, 1))) {
                ImageDecoder decoder = new ImageDecoder(sImage);
                i = decoder.getImage();
            }
            else {
                File f = new File(sImage);
                if (f.exists()) {
                    i = new BitmapImage(sImage);
                }
            }
        }

	x = r.getInt("X");
	y = r.getInt("Y");

	// The presence of W alone decides the sized form; H is then read as well.
	if (r.get("W") != null) {
	    w = r.getInt("W");
            h = r.getInt("H");
            whused = 1;
	}
	else {
            whused = 0;
        }
    }

    public void execute(Graphics g) {
        // An image that could not be loaded is skipped.
        if (this.i == null) {
            return;
        }

	if (whused == 1) {
	    g.drawImage(i, x, y, w, h, null);
        }
	else {
            g.drawImage(i, x, y);
        }
    }

    public FinalRecord toRecord() {
	Record r = createNewRecord();

        String fileName;
        String encoded;
        if(i!=null){
            // The image must be a BitmapImage; its file name is written when it has one, otherwise
            // its bytes are encoded inline.
            BitmapImage bitmap = (BitmapImage)i;
            fileName = bitmap.getFileName();
            if (fileName != null){
                r.put("IMAGE", fileName);
            }
            else {
                encoded = ImageEncoder.encode( bitmap.getByteArray() );
                r.put("IMAGE", encoded );
            }
        }

        r.put("X", x);
	r.put("Y", y);

	if (whused == 1) {
	    r.put("W", w);
	    r.put("H", h);
	}

	return r.makeFinal();
    }

    public QVGObject scale(double ratiox, double ratioy) {
        Rectangle r = scaleRectangle(x, y, w, h, ratiox, ratioy);

        // Without a size only the scaled position is kept, since w and h are zero here.
        if (whused == 0) {
            return new QVGdrawImage(i, r.getX(), r.getY());
        }

        return new QVGdrawImage(i, r.getX(), r.getY(), r.getW(), r.getH());
    }

    public QVGObject translate(Point p) {
        // Translation moves the position and keeps the size.
        if (whused == 0) {
            return new QVGdrawImage(i, p.getX() + x, p.getY() + y);
        }

        return new QVGdrawImage(i, p.getX() + x, p.getY() + y, w, h);
    }
}
