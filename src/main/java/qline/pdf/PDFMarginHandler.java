/*
 * Derives the PDF page rectangle and the pixel-to-point scale from a page size given in pixels and
 * millimetres. A4 sizes, portrait or landscape, are first shrunk by fixed ratios, so the drawable
 * page is smaller than the paper; any other size is used as given.
 */
package qline.pdf;

import com.lowagie.text.Rectangle;

import qline.basics.Pair;
import qline.scm.DefaultGraphicsScaling;
import qline.scm.GraphicsScaling;

public class PDFMarginHandler {
	private double factor;
	
	private final double A4_XFACTOR = 390.0/420.0;
	private final double A4_YFACTOR = 250.0/270.0;
	private final double A4L_XFACTOR = 250.0/270.0;
	private final double A4L_YFACTOR = 390.0/420.0;
	
	private double width_MM;
	private double height_MM;
	
	public PDFMarginHandler(Pair dim,Pair dim_MM) {
		int width = dim.getLeftInt();
		int height = dim.getRightInt();
		width_MM = dim_MM.getLeftDouble();
		height_MM = dim_MM.getRightDouble();
		Pair pair = adjustMargins(width_MM,height_MM);
		double width_MM = pair.getLeftDouble();
		double height_MM = pair.getRightDouble();
		// Points per pixel, so that the pixel height fills the adjusted height: portrait A4 gives
		// 297 × 250/270 = 275 mm, and with 1000 pixels the factor is 72 × 275 / 25400 ≈ 0.78.
		double factor = 72*height_MM/(height*25.4);
		this.factor = factor;
	}
	
	public GraphicsScaling getGraphicsScaling() {
		return new DefaultGraphicsScaling(factor,factor);
	}
	
	public Rectangle getProperPageSize() {
		Pair pair = adjustMargins(width_MM,height_MM);
		return new Rectangle((float)getPixelSize(pair.getLeftDouble()),
					   (float)getPixelSize(pair.getRightDouble()));
	} 
	
	private double getPixelSize(double sizeMM) {
		// 72 points per inch over 25.4 mm per inch; 195 mm gives about 552.8 points.
		return sizeMM * 72 / 25.4;
	}
	
	private Pair adjustMargins(double m1,double m2) {
		if(isA4(m1,m2)) {
			return new Pair(new Double(m1*A4_XFACTOR),new Double(m2*A4_YFACTOR));
		} else if(isLandScapeA4(m1,m2)) {
			return new Pair(new Double(m1*A4L_XFACTOR),new Double(m2*A4L_YFACTOR));
		} else {
			return new Pair(new Double(m1),new Double(m2));
		}
	}
	
	private boolean isA4(double m1,double m2) {
		// Exact double comparison, so only exactly 210 by 297 mm counts.
		if(m1 == 210 && m2 == 297) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isLandScapeA4(double m1,double m2) {
		if(m1 == 297 && m2 == 210) {
			return true;
		} else {
			return false;
		}
	}
}
