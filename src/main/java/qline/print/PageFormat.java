/*
 * Wraps a java.awt.print.PageFormat, adding its own orientation codes and conversions. Page
 * measures come in points at 72 per inch and are converted to millimetres, or to pixels at a fixed
 * 600 dpi. The margin and orientation setters change the wrapped object in place, and PrintJob2D
 * passes it back to its printer job after such changes.
 */
package qline.print;

import java.awt.print.Paper;

import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Point;
import qline.scm.TranslationGraphics;

public class PageFormat {
	
	private java.awt.print.PageFormat javaPageFormat;
	
	/**
	 * Codes of this class, not Java's constants; getOrientation maps both landscape kinds to
	 * ORIENTATION_LANDSCAPE and anything else to -1.
	 */
	public static final int ORIENTATION_LANDSCAPE = 23;
	public static final int ORIENTATION_PORTRAIT = 26;

	/**
	 * Matches PrintJob2D.DPI, whose scaling makes one drawing unit one pixel at this resolution.
	 */
	private int dpi = 600;
	
	PageFormat(java.awt.print.PageFormat javaPageFormat) {
		this.javaPageFormat = javaPageFormat;
	}
	
	java.awt.print.PageFormat getJavaPageFormat() {
		return javaPageFormat;
	}
	
	public void setNoMargins() {
		setMargins(0.0, 0.0);
	}

	private void setMargins(double x, double y) {
		Paper p = javaPageFormat.getPaper();
		// Margins apply on both sides: x on left and right, y on top and bottom. getPaper returns
		// a copy, so the change takes effect only through setPaper.
		p.setImageableArea(x, y, p.getWidth()-2*x, p.getHeight()-2*y);
		javaPageFormat.setPaper(p);
	}

	public void setOrientation(int orientation) {
		// Codes other than the two constants are ignored, leaving the orientation unchanged.
		switch(orientation) {
		case ORIENTATION_LANDSCAPE : javaPageFormat.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
		break;
		case ORIENTATION_PORTRAIT : javaPageFormat.setOrientation(java.awt.print.PageFormat.PORTRAIT);
		break;
		}
	}
	
	public int getOrientation() {
		int orientation = javaPageFormat.getOrientation();
		switch(orientation) {
		case java.awt.print.PageFormat.LANDSCAPE : return ORIENTATION_LANDSCAPE;
		case java.awt.print.PageFormat.PORTRAIT : return ORIENTATION_PORTRAIT;
		case java.awt.print.PageFormat.REVERSE_LANDSCAPE : return ORIENTATION_LANDSCAPE;
		default : return -1;
		}
	}

	/**
	 * Returns the page size in points (72 dpi).
	 * Use getPixelPageSize or getRealMMPageSize for other units.
	 */
	public Dimension getPageSize() {
		return new Dimension((int)javaPageFormat.getWidth(),(int)javaPageFormat.getHeight());
	}

	public Dimension getRealMMPageSize() {
		Dimension org = getPageSize();
		// A width of 595 points gives 25.4*595/72 = 209.9, truncated to 209 mm.
		return new Dimension((int)(25.4*org.getW()/72.0), (int)(25.4*org.getH()/72.0));
	}

	private int toPixel(double d) {
		// Truncates: 595 points at 600 dpi give 4958.33, so 4958 pixels.
		return (int) (d*dpi*1.0/72.0);
	}

	
	public Dimension getPixelPageSize() {
		Dimension org=getPageSize();
		return new Dimension(toPixel(org.getW()), toPixel(org.getH()));
	}

	public Dimension getImageablePixelPageSize() {
		return new Dimension((int)(javaPageFormat.getImageableWidth()*dpi*1.0/72.0), (int)(javaPageFormat.getImageableHeight()*dpi*1.0/72.0));
	}

	public Graphics getImageableGraphics(Graphics g) {
		// Shifts drawing so that pixel 0,0 lands on the imageable area's upper-left corner.
		Point corner=getUpperLeftCornerInPixels();
		return new TranslationGraphics(g,corner);
	}

	public Point getUpperLeftCornerInPixels() {
		return new Point(toPixel(getJavaPageFormat().getImageableX()), toPixel(getJavaPageFormat().getImageableY()));
	}
}
