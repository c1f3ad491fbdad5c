/*
 * Draws a 3D frame of one fixed style over the whole canvas with the default 3D color scheme. It
 * repaints after every resize, because the frame depends on the size.
 */
package qline.win.bricks;

import qline.scm.Canvas;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.win.ColorScheme3d;
import qline.win.Graph3d;
import qline.win.Win;

/**
 * Canvas whose preferred size is twice the border thickness of its style.
 */
public class Line3d extends Canvas {
	/**
	 * Always the default scheme; no setter changes it.
	 */
	private ColorScheme3d color = Win.DEFAULT_COLOR_3D ; 
	private int style;	
	
	public Line3d(int style) {
		this.style = style;
		int thickness = 2*Graph3d.getThickness(style);
		setPrefSize( new Dimension(thickness, thickness) );
	}
	
	/**
	 * Repaints after the resize, because paint draws across the full current size.
	 */
	public void doResize() {
    	super.doResize();
    	needPaint();
    }

	/**
	 * Redraw component. 
	 */
	public void paint(Graphics g) {
		Dimension size = getSize();
		Graph3d.draw3dButton(g, 0, 0, size.getW(), size.getH(), style, color); 
	}
}
