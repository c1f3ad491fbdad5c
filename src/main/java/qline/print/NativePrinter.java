/*
 * Declares the Java side of a native printing interface provided by the library named Printer. It
 * covers job and page control, page and font metrics, drawing state and drawing primitives. Every
 * method is native, so all behaviour lives in that library. Job names, font names, text and image
 * data cross as byte arrays, so callers choose their encoding.
 */
package qline.print;

public class NativePrinter {
	static {System.loadLibrary("Printer");}
	
	public native int initPrint(byte[] jobName);
	public native void finishPrint();
	public native int startPage();
	public native int endPage();
	public native void setPagePortrait();
	public native void setPageLandscape();
	public native int getImageableResX();
	public native int getImageableResY();
	public native int getRealResX();
	public native int getRealResY();
	public native int getOffsetX();
	public native int getOffsetY();
	public native int getDPIx();
	public native int getDPIy();
	public native int isRectClippingSupported();
	public native void setColor(int red, int green, int blue);
	/**
	 * Style and underline are passed as plain ints, and the font family as a number; setFontByName
	 * takes a name instead.
	 */
	public native void setFont(int family, int size, int style, int underlined);
	public native void setFontByName(byte[] fontName, int size, int style, int underlined);
	public native void drawLine(int x1, int y1, int x2, int y2);
	public native void drawRect(int x, int y, int width, int height);
	public native void drawOval(int x, int y, int width, int height);
	public native void fillRect(int x, int y, int width, int height);
	public native void fillOval(int x, int y, int width, int height);
	public native void drawString(int x, int y, int rotation, byte[] text);
	public native void setClipRect(int x, int y, int width, int height);
	public native int getFontHeight();
	public native int getFontAscent();
	public native int getFontDescent();
	public native int getFontLeading();
	public native int getTextWidth(byte[] text);
	public native int printImage(int x, int y, int width, int height, int imageWidth, int imageHeight, byte[] imageData);
	public native void setCharset(int charset);
	public native void setDPI(int dpi);
	public native void logString(byte[] message);
}
