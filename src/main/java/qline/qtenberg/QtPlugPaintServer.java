/*
 * Painting services a plugin reaches through paintS, which QtPlugin.setServer fills under protocol
 * 4: coordinate scaling, repaint requests, scaled fonts and metrics, and image loading.
 */
package qline.qtenberg;

import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.scm.Image;

public interface QtPlugPaintServer
{
	/**
	 * Turns a double coordinate into an int.
	 */
	int scalePosX(double x);

	int scalePosY(double y);

	///tell that this area of given element needs repaint
	void needPaint(QtElement e,double x,double y,double width,double height);

	void needPaint(QtElement e,boolean justMoving);

	void needPaintAll(QtElement e);

	Font getScaledFont(Font font);
	FontMetrics getFontMetrics(Font font,int zoom);

	double pixelsToMM(int pixels);

	Image getImage(String path);

	Image getImage(String path,int width,int height,boolean keepProportions);
}
