/*
 * Loads a bitmap and stretches it to fill the component's current size. The constructor blocks,
 * polling every 10 ms, until imageUpdate reports the image complete or failed, and only then sets
 * the preferred size to the image size. The volatile flags are written by that callback and read
 * by the waiting loop. A missing file or a load error makes paint show an error message instead.
 */
package qline.win.bricks;

import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import qline.basics.Basic;
import qline.io.File;
import qline.scm.BitmapImage;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Image;

public class QResizeableImage extends Canvas implements ImageObserver {


	/**
	 * The same observer is passed to the toolkit and to drawImage.
	 */
	private ImageObserver observer = this;

	private Image obrazek;
	private volatile boolean juz;
	private volatile boolean errored;
	private String filename;

	public QResizeableImage(String filename) {
		if(filename.equals("")) filename = "empty filename";

		juz = false;
		errored = false;
		this.filename = filename;
		File f = new File(filename);
		if(f.exists() == false) errored = true;

		if(errored == false) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			obrazek = new BitmapImage(filename);

			if(obrazek != null) {

				// Wait until the image has been fully loaded (see imageUpdate).
				juz = toolkit.prepareImage(obrazek.getJavaImage(), -1, -1, observer);
				// prepareImage returns true if the image is already fully prepared, and then the
				// wait is skipped.
				while(juz == false) {
					Basic.sleep(10);
				}

			}
			else {
				errored = true;
			}

		}
		if(errored) {
			setPrefSize(new Dimension(70, 50));
		}
		else {
			setPrefSize(new Dimension(obrazek.getWidth(this), obrazek.getHeight(this)));
		}
	}

	public void setSize(Dimension d) {
		setPrefSize(d);
	}

	public void paint(Graphics g) {

		if(errored) {
			g.setColor(Color.BLACK);
			g.drawString("Image error:", 2, 15);
			g.drawString(filename, 2, 30);
			g.drawString("bad or no file.", 2, 45);
			return;
		}

		Image image = obrazek;
		int x = 0;
		int y = 0;
		Dimension dim = getSize();
		int w = dim.getW();
		int h = dim.getH();
		// The image is stretched to the full current size, so its aspect ratio is not kept.
		g.drawImage(image, x, y, x + w, y + h, observer);
	}

	/**
	 * Returning false stops further updates once loading has finished or failed; true asks for
	 * more.
	 */
	public boolean imageUpdate(java.awt.Image image, int infoflags, int x, int y, int width, int height) {
		if((infoflags & ImageObserver.ALLBITS) != 0) {
			juz = true;
			return false;
		} else if((infoflags & ImageObserver.ERROR) != 0) {
			errored = true;
			juz = true;
			return false;
		} else {
			return true;
		}
	}
}
