/*
 * Holds a detached copy of every attribute of an HSSF cell style and its font, so that one
 * attribute can change without touching the style a cell already uses. The constructor reads the
 * style and font, the setters change single attributes, and getHashKey names the full set for
 * ExcelStyleManager. createStyle builds a new workbook style and reuses a matching font when one
 * exists. Any new attribute must be added to the constructor, createStyle and getHashKey alike, or
 * styles that differ only in it would be treated as the same.
 */
package qline.spreadsheet;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

import qline.basics.Out;
import qline.scm.Font;

public class ExcelStyleWrapper{
	private short alignment;
	private short borderBottom;
	private short borderLeft;
	private short borderRight;
	private short borderTop;
	private short dataFormat;
	private short fillBackgroundColor;
	private short fillForegroundColor;
	private short fillPattern;
	private boolean hidden;
	private short leftBorderColor;
	private short rightBorderColor;
	private short topBorderColor;
	private short bottomBorderColor;
	private short identation;
	private boolean locked;
	private short rotation;
	private short verticalAllignment;
	private boolean wrapText;
	private short fontBoldWeight;
	private short fontColor;
	private short fontHeight;
	private String fontName;
	private boolean fontItalic;
	private boolean fontStrikeout;
	private short fontTypeOffset;
	private byte fontUnderline;

	public ExcelStyleWrapper(HSSFWorkbook workbook, HSSFCellStyle s){
		alignment= s.getAlignment();
		borderBottom= s.getBorderBottom();
		borderLeft= s.getBorderLeft();
		borderRight= s.getBorderRight();
		borderTop= s.getBorderTop();
		bottomBorderColor= s.getBottomBorderColor();
		dataFormat= s.getDataFormat();
		fillBackgroundColor= s.getFillBackgroundColor();
		fillForegroundColor= s.getFillForegroundColor();
		fillPattern= s.getFillPattern();
		locked= s.getLocked();
		hidden= s.getHidden();
		leftBorderColor= s.getLeftBorderColor();
		identation= s.getIndention();
		rightBorderColor= s.getRightBorderColor();
		rotation= s.getRotation();
		topBorderColor= s.getTopBorderColor();
		verticalAllignment= s.getVerticalAlignment();
		wrapText= s.getWrapText();
		// The style holds only a font index, so the font's attributes are fetched through the
		// workbook.
		HSSFFont f= workbook.getFontAt(s.getFontIndex());
		fontBoldWeight= f.getBoldweight();
		fontColor= f.getColor();
		fontHeight= f.getFontHeightInPoints();
		fontItalic= f.getItalic();
		fontName= f.getFontName();
		fontStrikeout= f.getStrikeout();
		fontTypeOffset= f.getTypeOffset();
		fontUnderline= f.getUnderline();
	}

	public HSSFCellStyle createStyle(HSSFWorkbook workbook){
		HSSFCellStyle result= workbook.createCellStyle();
		result.setAlignment(alignment);
		result.setBorderBottom(borderBottom);
		result.setBorderLeft(borderLeft);
		result.setBorderRight(borderRight);
		result.setBorderTop(borderTop);
		result.setBottomBorderColor(bottomBorderColor);
		result.setDataFormat(dataFormat);
		result.setFillBackgroundColor(fillBackgroundColor);
		result.setFillForegroundColor(fillForegroundColor);
		result.setFillPattern(fillPattern);
		result.setHidden(hidden);
		result.setIndention(identation);
		result.setLeftBorderColor(leftBorderColor);
		result.setLocked(locked);
		result.setRightBorderColor(rightBorderColor);
		result.setRotation(rotation);
		result.setTopBorderColor(topBorderColor);
		result.setVerticalAlignment(verticalAllignment);
		result.setWrapText(wrapText);
		result.setFont(getFont(workbook));
		return result;
	}

	private HSSFFont getFont(HSSFWorkbook workbook){
		// findFont takes the height in twentieths of a point, so 10 points is passed as 200, while
		// setFontHeightInPoints below takes points directly.
		HSSFFont result= workbook.findFont(fontBoldWeight, fontColor,
							   			   (short) (fontHeight* 20), fontName, fontItalic,
							   			   fontStrikeout, fontTypeOffset,
							   			   fontUnderline);
		if (result== null) {
			result= workbook.createFont();
			result.setBoldweight(fontBoldWeight);
			result.setColor(fontColor);
			result.setFontHeightInPoints(fontHeight);
			result.setFontName(fontName);
			result.setItalic(fontItalic);
			result.setStrikeout(fontStrikeout);
			result.setTypeOffset(fontTypeOffset);
			result.setUnderline(fontUnderline);
		}
		return result;
	}

	/**
	 * Every field is joined with "|", so two wrappers give the same key exactly when all their
	 * values print alike. The separator keeps neighbouring numbers such as 1 and 12 apart from 11
	 * and 2.
	 */
	public String getHashKey(){
		return alignment+ "|"+ borderBottom+ "|"+ borderLeft+ "|"+
		       borderRight+ "|"+ borderTop+ "|"+ bottomBorderColor+ "|"+
		       dataFormat+ "|"+ fillBackgroundColor+ "|"+ fillForegroundColor+
		       "|"+ fillPattern+ "|"+ fontBoldWeight+ "|"+ fontColor+ "|"+ fontHeight+
		       "|"+ fontItalic+ "|"+ fontName+ "|"+ fontStrikeout+ "|"+
		       fontTypeOffset+ "|"+ fontUnderline+ "|"+ hidden+ "|"+ identation+ "|"+
		       leftBorderColor+ "|"+ locked+ "|"+ rightBorderColor+ "|"+ rotation+
		       "|"+ topBorderColor+ "|"+ verticalAllignment+ "|"+ wrapText;
	}

	
	public void setDataFormat(short dataFormat){
		this.dataFormat= dataFormat;
	}
	
	/**
	 * For example, a style of 3 sets both italic and bold, and the size in points is narrowed to
	 * short.
	 */
	public void setFont(Font f){
		fontName= f.getName();
		fontHeight= (short) f.getSize();
		// style bits: 2 = italic, 1 = bold
		fontItalic= (f.getStyle()& 2)> 0;
		fontBoldWeight= (f.getStyle()& 1)> 0 ? HSSFFont.BOLDWEIGHT_BOLD :
										  	   HSSFFont.BOLDWEIGHT_NORMAL;
	}
	
	public void setBold(boolean b){
		fontBoldWeight= b ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL;
	}
	
	/**
	 * The name must match a nested class of HSSFColor exactly, so "RED" loads HSSFColor$RED; its
	 * index fills both colours, and the pattern is set to solid.
	 */
	public void setBackgroundColor(String colorName){
		fillPattern= HSSFCellStyle.SOLID_FOREGROUND;
		try {
			Class colorClass= Class.forName("org.apache.poi.hssf.util.HSSFColor$"+ colorName);
			HSSFColor color= (HSSFColor) colorClass.getConstructor().newInstance();
			fillBackgroundColor= color.getIndex();
			fillForegroundColor= color.getIndex();
		} catch (Throwable t) {
			t.printStackTrace();
			Out.out("Illegal color: "+ colorName);
		} 
		
	}

}
