/*
 * Converts page dimensions in millimetres into screen pixels and, once a print job is attached,
 * into one scale factor that maps screen pixel values to printer units and back. setPrintJob must
 * run before scaleUp or scaleDown, because both read the scale it stores.
 */
package qline.simplereport;

import qline.print.PrintJob;
import qline.scm.Dimension;
import qline.simplereport.settings.SRReportSettings;

public class PageSize{
	public static final double ONE_MILIMETER_IN_PIXELS = 2.857142857142857;
	private static final int A4_WIDTH = 210;
	private static final int A4_HEIGHT = 297;
	
	//wymiary w pikselach
	private int widthInScreenPx;
	private int heightInScreenPx;
	private boolean landscape;
	private PrintJob pj;
	private double scale;
	
	/**
	 * Each side is truncated after conversion, so 100 mm becomes 285 px.
	 */
	public PageSize(int mmWidth, int mmHeight, boolean landscape){
		widthInScreenPx = (int)(mmWidth * ONE_MILIMETER_IN_PIXELS);
		heightInScreenPx = (int)(mmHeight * ONE_MILIMETER_IN_PIXELS);
		this.landscape = landscape;
	}
	
	public static void setDefaultDimensions(SRReportSettings settings){
		int maxHeight = A4_HEIGHT;
		int width = A4_WIDTH;
		settings.setPageHeightInMM(maxHeight);
		settings.setPageWidthInMM(width);
		settings.setPageSizeNo(0);
		settings.setLandscape(false);
	}
	
	public void setPrintJob(PrintJob pj){
		this.pj = pj;
		scale = getScale(pj);
	}

	//mniejsza ze skal szerokości i wysokości, aby strona zmieściła się na wydruku
	public double getScale(PrintJob pj) {
		Dimension pageSize = pj.getPageSize();
		double widthScale =  (double)pageSize.getW() / (double)widthInScreenPx;
		double heightScale =  (double)pageSize.getH() / (double)heightInScreenPx;
		return widthScale < heightScale ? widthScale : heightScale;
	}
	
	
	//przeliczenie wartości ekranowej (piksele) na tę drukarki
	public int scaleUp(int i){
		return (int)(i*scale);
	}
	
	/**
	 * Inverse of scaleUp and also truncated: with scale 1.75, 175 maps back to 100.
	 */
	public int scaleDown(int i){
		return (int)(i/scale);
	}
	
	public int getHeightInScreenPx(){
		return heightInScreenPx;
	}
	
	public boolean isLandscape(){
		return landscape;
	}
	
	public int getWidthInScreenPx(){
		return widthInScreenPx;
	}
}
