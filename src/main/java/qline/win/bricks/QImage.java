/*
 * Shows an image file. The constructor checks that the file exists and is not a directory, then
 * loads it through Application.app.getImage; on failure errored is set, the preferred size becomes
 * 70x50, and paint writes an error message. With no resize, the image is drawn centred at its
 * natural size. After resize, a scaled copy is fetched on each paint and drawn at the origin,
 * scaled either fast or smooth. A click runs the optional action.
 */
package qline.win.bricks;

import qline.application.Application;
import qline.basics.Action;
import qline.io.File;
import qline.scm.Canvas;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Image;

public class QImage extends Canvas {
	private Image obrazek;
	private Action action;
	private boolean juz;
	private boolean errored;
	private String filename;
	private int resizedw;
	private int resizedh;

	private boolean scaleFast = true;

	public void scaleSmooth() {scaleFast = false;}
	public void scaleFast() {scaleFast = true;}

	public QImage(String filename) {
		// The substitute name is what the error message shows when no name was given.
		if(filename.equals("")) filename = "empty filename";

		// -1 means no resize was requested, so paint centres the natural-size image.
		this.resizedw = -1;
		this.resizedh = -1;

		errored = false;
		this.filename = filename;
		File f = new File(filename);
		if(f.exists() == false || f.isDirectory()) errored = true;

		if(errored == false) {
			obrazek = Application.app.getImage(filename);
			if(obrazek == null) errored = true;
		}
		if(errored) {
			setPrefSize(new Dimension(70, 50));
		}
		else {
			setPrefSize(new Dimension(obrazek.getWidth(null), obrazek.getHeight(null)));
		}
	}

	public QImage(String filename, Action action) {
		this(filename);
		this.action = action;
	}

	/**
	 * Falls back to the 70x50 error size when no image was loaded.
	 */
	public Dimension getSourceSize() {
		if(obrazek == null){
		    return new Dimension(70, 50);
		  }
		else {
		    return new Dimension(obrazek.getWidth(null), obrazek.getHeight(null));
		  }
	}

	/**
	 * Only the preferred size changes; the layout decides the actual size.
	 */
	public void setSize(Dimension d) {
		setPrefSize(d);
	}

	public void resize(int w, int h) {
		resizedw = w;
		resizedh = h;

		needPaint();

		setPrefSize(new Dimension(w, h));
	}

	protected void mouseClick(int x, int y) {
		if(action != null) action.run();
	}

	public void paint(Graphics g) {


		int width = getSize().getW();
		int height = getSize().getH();

		if(errored) {
			g.setColor(Color.BLACK);
			g.drawString("Image error:", 2, 15);
			g.drawString(filename, 2, 30);
			g.drawString("bad or no file.", 2, 45);
			return;
		}

		Image image = obrazek;
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);
		// Centres the image, clamped at 0: a width of 200 and an image 120 wide give x = 40, and
		// an image wider than the area gives 0.
		int x = Math.max((width - imageWidth) / 2, 0);
		int y = Math.max((height - imageHeight) / 2, 0);
		int w = width - x - x;
		int h = height - y - y;

		if(w > imageWidth) w = imageWidth;
		if(h > imageHeight) h = imageHeight;


		if(resizedw != -1) {
			w = resizedw;
			h = resizedh;
			if(scaleFast) {
				// The last argument picks smooth scaling; the scaled image is fetched again on
				// every paint.
				image = Application.app.getImage(filename, w, h, false);
			}
			else {
				image = Application.app.getImage(filename, w, h, true);
			}
			g.drawImage(image, 0, 0);
		}
		else {
			g.drawImage(image, x, y);
		}

	}

	public Image getImage() {return obrazek;}

}
