/*
 * Draws one image element as a single selectable item. Its size is the element's width and height
 * times the scale factor. setScaleFactor builds the scaled copy and starts preparing it, and must
 * run before paint, which draws that copy. paint hatches the image when the mark covers item 0. As
 * the image observer, the view asks the root to update once loading reports all bits.
 */
package qline.html;

import java.awt.Toolkit;
import java.awt.image.ImageObserver;

import qline.scm.Color;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Point;
import qline.scm.Rectangle;

public class ImageView extends View implements ImageObserver {

	private boolean isReady = false;
	private Image image;
	private Image scaledImage;

	private int height;
	private int defWidth;
	private int defHeight;
	private ImageElement imageElement;

	public ImageView(View parent, ImageElement img) {
		super(parent);
		this.imageElement = img;

		defWidth = img.getWidth();
		defHeight = img.getHeight();

		image = img.getImage();
	}

	@Override
	public void setScaleFactor(double scale) {
		super.setScaleFactor(scale);

		// Sizes truncate toward zero: a 100x50 image at scale 1.5 becomes 150x75, and at 0.33
		// becomes 33x16.
		this.width = (int) (defWidth * scale);
		this.height = (int) (defHeight * scale);


		scaledImage = image.getScaledInstance(width, height, 2);
		// Asks the toolkit to start preparing the scaled image now rather than at first draw.
		Toolkit.getDefaultToolkit().prepareImage(scaledImage.getJavaImage(), -1, -1, null);


	}

	public int getItemIndexAt(Point point) {
		int x = point.getX();
		int y = point.getY();

		// Any point inside the image's bounds is index 0; any other point is -1.
		if (x < 0 || x >= width)
			return -1;
		if (y < 0 || y >= height)
			return -1;

		return 0;
	}

	public void countWidth() {
	}

	public int getMinWidth() {
		return width;
	}

	public int getMaxWidth() {
		return width;
	}

	public void layout(int width) {
	}

	public int getHeight() {
		return height;
	}


	public void paint(Graphics g, int markBeg, int markEnd) {
		Graphics g2 = g.create(0, 0, width, height);

		Rectangle clip = g2.getClipBounds();

		Rectangle me = new Rectangle(0, 0, width, height);

		if (clip.isIntersected(me)) {		
			if (root.isPrinting()) {
				g2.drawImage(scaledImage, 0, 0, width, height, this);
			} else {
				g2.drawImage(scaledImage, 0, 0, width, height, this);
			}

			// The mark range is relative to this view, so it covers the image only when it spans
			// index 0, as with markBeg -1 and markEnd 3.
			if (markBeg <= 0 && markEnd >= 0) {
				g2.setColor(Color.BLUE.brighter());

				// hatch the marked image with diagonal lines
				for (int i = 0; i < width; i += 2)
					g2.drawLine(i, 0, i + height, height);

				for (int i = 0; i < height; i += 2)
					g2.drawLine(0, i, width, i + width);
				
			}
		}

		g2.dispose();
	}

	public void stop() {
	}

	public int findPageBreak(int y) {
		// With scale 2, offsets below 60 return 0 and others come back unchanged: 45 gives 0 and
		// 70 gives 70.
		if (y < 30 * scaleFactor)
			return 0;
		else
			return y;
	}

	@Override
	public Rectangle getMarkedArea(int markBeg, int markEnd) {
		if (markBeg <= 0 && markEnd >= 0) {
			return new Rectangle(0, 0, width, height);
		}
		return null;
	}

	@Override
	public boolean imageUpdate(java.awt.Image image, int infoflags, int x, int y, int width, int height){
		if ((infoflags & ALLBITS) != 0) {
			root.update();
			// Returning false tells AWT that no further updates are wanted once the image is
			// complete.
			return false;
		}
		return true;
	}
}
