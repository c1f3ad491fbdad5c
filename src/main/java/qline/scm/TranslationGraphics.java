/*
 * Wraps another Graphics and adds a fixed offset (px, py) to every drawing position. Font, color,
 * clip, translate and dispose go to the wrapped object unchanged. Clip calls therefore use the
 * wrapped object's coordinates, while drawing calls use the shifted ones.
 */
package qline.scm;

import java.awt.image.ImageObserver;

/**
 * Translated Graphics over other Graphics. Delegate
 * all methods with only difference in x and y.
 */
public class TranslationGraphics extends Graphics {

	private Graphics g;
	private int px;
	private int py;

	public TranslationGraphics(Graphics g, Point translation) {
		this.g = g;
		px = translation.getX();
		py = translation.getY();
	}

	/**
	 * Created from a copy of g moved by px/py, so the copy draws at the same place as this object.
	 */
	public Graphics create() {
		Graphics c = g.create();
		c.translate(px, py);
		return c;
	}

	private int translateX(int x) {
		return x + px;
	}

	private int translateY(int y) {
		return y + py;
	}

	/**
	 * Returns a new array, so the caller's arrays stay unchanged; {1,2,3} with 10 gives
	 * {11,12,13}.
	 */
	private int[] translateSmallArr(int[] arr, int translation) {
		int[] res = new int[arr.length];
		for (int i = 0; i < arr.length; i++) {
			res[i] = arr[i] + translation;
		}
		return res;
	}

	public void translate(int x, int y) {
		// The move goes to g and stacks with px/py, which stay the same.
		g.translate(x, y);
	}

	public void dispose() {
		// Disposing this object disposes the wrapped Graphics.
		g.dispose();
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public Font getFont() {
		return g.getFont();
	}

	public FontMetrics getFontMetrics(Font f) {
		return g.getFontMetrics(f);
	}

	public void setColor(Color color) {
		g.setColor(color);
	}

	public Color getColor() {
		return g.getColor();
	}

	public Region getClip() {
		return g.getClip();
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void intersectClipWith(int x, int y, int w, int h) {
		g.intersectClipWith(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		// Only the corner is shifted; width and height pass through.
		g.fillRect(translateX(x), translateY(y), w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(translateX(x), translateY(y), w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// Both end points get the same offset.
		g.drawLine(translateX(x1), translateY(y1), translateX(x2), translateY(y2));
	}

	public void fillPolygon(int[] x, int[] y) {
		x = translateSmallArr(x, px);
		y = translateSmallArr(y, py);
		g.fillPolygon(x, y);
	}

	public void drawPolygon(int[] x, int[] y) {
		x = translateSmallArr(x, px);
		y = translateSmallArr(y, py);
		g.drawPolygon(x, y);
	}

	public void drawString(String s, int x, int y) {
		g.drawString(s, translateX(x), translateY(y));
	}

	public void fillOval(int x, int y, int w, int h) {
		g.fillOval(translateX(x), translateY(y), w, h);
	}

	public void drawOval(int x, int y, int w, int h) {
		g.drawOval(translateX(x), translateY(y), w, h);
	}

	public void fillArc(int x, int y, int w, int h, 
	                    int startAngle, int arcAngle) {
		g.fillArc(translateX(x), translateY(y), w, h, 
		          startAngle, arcAngle);

	}

	public boolean drawImage(Image image, int x, int y) {
		return g.drawImage(image, translateX(x), translateY(y));
	}

	public boolean drawImage(Image image, int x, int y, int w, int h,
	                    ImageObserver observer) {
		return g.drawImage(image, translateX(x), translateY(y), 
		                   w, h, observer);
	}

	public boolean drawImage(Image image, int x, int y, int w, int h, 
	                         Color bgColor, ImageObserver observer) {
		return g.drawImage(image, translateX(x), translateY(y), 
		                   w, h, bgColor, observer);
	}

	public void drawString(String s, int x, int y, double theta) {
		// Only the anchor is shifted; the angle passes through.
		g.drawString(s, translateX(x), translateY(y), theta);
	}
}
