/*
 * Draws onto an iText PdfContentByte behind the qline Graphics interface, turning top-left-origin
 * pixel coordinates into PDF coordinates whose origin is bottom-left. Each drawing call sets line
 * width and colours on the shared content byte itself, because that state persists between calls,
 * then builds a path and strokes or fills it. Font and colour are only stored here and read at
 * draw time, so setColor, and setFont for text, must be called before drawing, or
 * getColor().getJavaColor() throws a NullPointerException.
 */
package qline.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.image.ImageObserver;
import java.io.IOException;

import qline.basics.Basic;
import qline.scm.Color;
import qline.scm.Dimension;
import qline.scm.Font;
import qline.scm.FontMapper;
import qline.scm.FontMetrics;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Region;

public class PDFGraphics extends Graphics {
	private Dimension pixelPageSize;
	private PdfContentByte cb;
	/**
	 * Line width applied before every rectangle, line and oval, in PDF units after scaling.
	 */
	private float lineThickness = 0.16f;
	
	private Font font;
	private Color color;
	
	public PDFGraphics(PdfContentByte cb,Dimension pixelPageSize) {
		this.pixelPageSize = pixelPageSize;
		this.cb = cb;
	}
	
	private int evaluateX(int x) {
		return x;
	}
	
	/**
	 * Flips the vertical axis against the page height: with a height of 1000, y = 100 becomes 900.
	 */
	private int evaluateY(int y) {
		return pixelPageSize.getH() - y;
	}
	
	/**
	 * Returns this same object, so font and colour set on the result change this graphics too.
	 */
	public Graphics create() {
		return this;
	}
	
	public void translate(int x,int y) {
		Basic.error("Method translate in class PDFGraphics NOT IMPLEMENTED");
	}
	
	public void dispose() {
		
	}
	
	public void setFont(Font font) {
		this.font = font;
	}
	
	public Font getFont() {
		return font;
	}
	
	public FontMetrics getFontMetrics(Font f) {
		return null;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public Color getColor() {
		return color;
	}
	
	public Region getClip() {
		return null;
	}
	
	public void setClip(int x,int y,int w,int h) {
		Basic.error("Method setClip in class PDFGraphics NOT IMPLEMENTED");
	}
	
	public void intersectClipWith(int x,int y,int w,int h) {
		Basic.error("Method intersectClipWith in class PDFGraphics NOT IMPLEMENTED");
	}
	
	
	/**
	 * iText's rectangle takes the lower-left corner, which is y + h in the top-down system; with
	 * height 1000, y = 100 and h = 50 it starts at 850.
	 */
	public void fillRect(int x,int y,int w,int h) {
		cb.setColorStroke(getColor().getJavaColor());
		cb.setColorFill(getColor().getJavaColor());
		cb.setLineWidth(lineThickness);
		cb.rectangle(evaluateX(x),evaluateY(y+h),w,h);
		cb.closePathFillStroke();
	}
	
	public void drawRect(int x,int y,int w,int h) {
		cb.setColorStroke(getColor().getJavaColor());
		cb.setLineWidth(lineThickness);
		cb.rectangle(evaluateX(x),evaluateY(y+h),w,h);
		cb.stroke();
	}
	
	public void drawLine(int x1,int y1,int x2,int y2) {
		cb.setLineWidth(lineThickness);
		cb.setColorStroke(getColor().getJavaColor());
		cb.moveTo(evaluateX(x1),evaluateY(y1));
		cb.lineTo(evaluateX(x2),evaluateY(y2));
		cb.stroke();
	}
	
	public void fillPolygon(int[] x,int[] y) {
		Basic.error("Method fillPolygon in class PDFGraphics NOT IMPLEMENTED");
	}
	
	public void drawPolygon(int[] x,int[] y) {
		Basic.error("Method drawPolygon in class PDFGraphics NOT IMPLEMENTED");
	}
	
	public void drawString(String s,int x,int y) {
		drawString(s,x,y,0.0);
	}
	
	/**
	 * The two corners are the bottom-left (y + h) and top-right (y) of the bounding box, mapped to
	 * PDF coordinates before being passed to ellipse.
	 */
	public void fillOval(int x,int y,int w,int h) {
		int x1 = x;
		int y1 = y + h;
		int x2 = x + w;
		int y2 = y;
		cb.setLineWidth(lineThickness);
		cb.setColorStroke(getColor().getJavaColor());
		cb.setColorFill(getColor().getJavaColor());
		cb.ellipse(evaluateX(x1),evaluateY(y1),evaluateX(x2),evaluateY(y2));
		cb.closePathFillStroke();
	}
	
	public void drawOval(int x,int y,int w,int h) {
		int x1 = x;
		int y1 = y + h;
		int x2 = x + w;
		int y2 = y;
		cb.setLineWidth(lineThickness);
		cb.setColorStroke(getColor().getJavaColor());
		cb.ellipse(evaluateX(x1),evaluateY(y1),evaluateX(x2),evaluateY(y2));
		cb.stroke();
	}
	
	public void fillArc(int x,int y,int w,int h,int startAngle,int arcAngle) {
		Basic.error("Method fillArc in class PDFGraphics NOT IMPLEMENTED");
	}
	
	//x,y - top left angle
	public boolean drawImage(Image image,int x,int y) {
		// Anchors the image's lower-left corner at y plus the image's own height; iText errors are
		// printed and true is still returned.
		try {
			int h = image.getHeight();
			com.lowagie.text.Image im = com.lowagie.text.Image.getInstance(image.getJavaImage(),null);
			im.setAbsolutePosition(evaluateX(x),evaluateY(y+h));
			cb.addImage(im);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (BadElementException bee) {
			bee.printStackTrace();
		} catch (DocumentException de) {
			de.printStackTrace();
		} 
		return true;
	}
	
//	x - top left angle
	public boolean drawImage(Image image,int x,int y,int w,int h,ImageObserver observer) {
		try {
			com.lowagie.text.Image im = com.lowagie.text.Image.getInstance(image.getJavaImage(),null);
			im.setAbsolutePosition(evaluateX(x),evaluateY(y+h));
			// Stretches the image to exactly w by h, regardless of its own aspect ratio.
			im.scaleAbsolute(w,h);
			cb.addImage(im);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (BadElementException bee) {
			bee.printStackTrace();
		} catch (DocumentException de) {
			de.printStackTrace();
		} 
		return true;
	}
	
	public boolean drawImage(Image image,int x,int y,int w,int h,Color bgColor,ImageObserver observer) {
		try {
			// The colour replaces transparent pixels during conversion, and false keeps the image
			// in colour rather than forcing black and white.
			com.lowagie.text.Image im = com.lowagie.text.Image.getInstance(image.getJavaImage(),bgColor.getJavaColor(),false);
			im.setAbsolutePosition(evaluateX(x),evaluateY(y+h));
			im.scaleAbsolute(w,h);
			cb.addImage(im);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (BadElementException bee) {
			bee.printStackTrace();
		} catch (DocumentException de) {
			de.printStackTrace();
		} 
		return true;
	}
	
	public void drawString(String s,int x,int y,double theta) {
		// The font's name and style are mapped to a font file, falling back to the mapper's
		// default for that style when no mapping exists.
		FontMapper fm = new FontMapper();
		String fontName = font.getName();
		int fontStyle = font.getStyle();
		int fontSize = font.getSize();
		String sFont = fm.getMappedFileName(fontName,fontStyle);
		if(sFont == null) {
			sFont = fm.getDefaultFontName(font.getStyle());
		}
		
		BaseFont bf = null;
		try {
			// Uses IDENTITY_H encoding with embedding turned off; if loading fails the error is
			// printed and nothing is drawn.
			bf = BaseFont.createFont(sFont,BaseFont.IDENTITY_H,false);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bf == null) {
			return;
		}
		cb.setFontAndSize(bf,fontSize);
		cb.setColorFill(getColor().getJavaColor());
		cb.beginText();
		// Text is left-aligned at its baseline point and rotated by theta degrees about that
		// point.
		cb.showTextAligned(PdfContentByte.ALIGN_LEFT,s,x,evaluateY(y),(float)theta);
		cb.endText();
		cb.stroke();
	}
}
