/*
 * Implements SpreadSheet over one sheet of an Apache POI HSSF workbook that is either new, read
 * from a file or supplied by the caller. Rows and cells are created on first access, so reads make
 * them exist as well as writes. A formatting change copies the cell's current style into an
 * ExcelStyleWrapper and alters one attribute. It then asks the shared ExcelStyleManager for a
 * matching style, so cells with equal formats reuse one workbook style.
 */
package qline.spreadsheet;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.Money;
import qline.io.File;
import qline.scm.Font;

public class ExcelSpreadSheet extends SpreadSheet{
	private static int CHAR_WIDTH_IN_EXCEL_UNITS= 256; // column widths are given in 1/256 of a character
	private static int MAX_SHORT= 32767;
	private HSSFWorkbook workbook;
	private ExcelStyleManager styleManager;
	private HSSFSheet spreadSheet;
	
	public ExcelSpreadSheet(){
		workbook= new HSSFWorkbook();
		spreadSheet= workbook.createSheet();
		styleManager= new ExcelStyleManager(workbook);
	}
	
	public ExcelSpreadSheet(File f){
		this(f, 0);
	}
	
	/**
	 * Read failures go to Basic.error, and the input stream is closed in every case. The style
	 * manager is built after loading so that it indexes the styles already in the file.
	 */
	public ExcelSpreadSheet(File f, int spreadSheetNumber){
		FileInputStream fis= null;
		try {
			fis= new FileInputStream(f.toString());
			workbook= new HSSFWorkbook(fis);			
		} catch (Throwable t) {
			Basic.error(t);
		} finally {
			if (fis!= null) try { fis.close(); } catch (IOException e) {}
		}
		styleManager= new ExcelStyleManager(workbook);
		spreadSheet= workbook.getSheetAt(spreadSheetNumber);
	}

	public ExcelSpreadSheet(HSSFWorkbook workbook, int spreadSheetNumber){
		this.workbook= workbook;
		spreadSheet= workbook.getSheetAt(spreadSheetNumber);
		styleManager= new ExcelStyleManager(workbook);
	}

	public void saveToFile(File f){
		FileOutputStream fos= null;
		try {
			fos= new FileOutputStream(f.toString());
			workbook.write(fos);
			fos.close();
		} catch (Throwable t) {
			Basic.error(t);
		} finally {
			if (fos!= null) try { fos.close(); } catch (IOException e) {}
		}
	}

	private HSSFRow getRow(int i){
		if (spreadSheet.getRow(i)== null)
			spreadSheet.createRow(i);
		return spreadSheet.getRow(i);
	}

	private HSSFCell getCell(HSSFRow row, short i){
		if (row.getCell(i)== null)
			row.createCell(i);
		return row.getCell(i);
	}

	/**
	 * The column comes from the left value and the row from the right, and the column is narrowed
	 * to short for the HSSF cell API.
	 */
	private HSSFCell getCell(Coordinates c){
		return getCell(getRow(c.getRightInt()), (short) c.getLeftInt());
	}

	public void setFont(Coordinates c, Font f){
		HSSFCell cell= getCell(c);
		// Working on a copy leaves other cells that share the current style unchanged.
		ExcelStyleWrapper esw= new ExcelStyleWrapper(workbook, cell.getCellStyle());
		esw.setFont(f);
		cell.setCellStyle(styleManager.getStyle(esw));
	}

	public void setBold(Coordinates c, boolean b){
		HSSFCell cell= getCell(c);
		ExcelStyleWrapper esw= new ExcelStyleWrapper(workbook, cell.getCellStyle());
		esw.setBold(b);
		cell.setCellStyle(styleManager.getStyle(esw));
	}

	public void setBackgroundColor(Coordinates c, String color){
		HSSFCell cell= getCell(c);
		ExcelStyleWrapper esw= new ExcelStyleWrapper(workbook, cell.getCellStyle());
		esw.setBackgroundColor(color);
		cell.setCellStyle(styleManager.getStyle(esw));
	}

	/**
	 * Number, Boolean, Money, Date and other non-null objects are tried in that order, and null
	 * leaves any existing value as it is. Money gets the built-in "0.00" format and Date the
	 * "m/d/yy" format before the value is written.
	 */
	public void putCellValue(Coordinates c, Object value){
		HSSFCell cell= getCell(c);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		if (value instanceof Number)
			cell.setCellValue(((Number) value).doubleValue());
		else if (value instanceof Boolean)
				cell.setCellValue(((Boolean) value).booleanValue());
			else if (value instanceof Money) {
					ExcelStyleWrapper esw= new ExcelStyleWrapper(workbook, cell.getCellStyle());
					esw.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00"));
					cell.setCellStyle(styleManager.getStyle(esw));
					cell.setCellValue(((Money) value).toDouble());
				}
				else if (value instanceof Date) {
						ExcelStyleWrapper esw= new ExcelStyleWrapper(workbook, cell.getCellStyle());
						esw.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
						cell.setCellStyle(styleManager.getStyle(esw));
						Date d= (Date) value;
						// clear() drops the current time so only the date is stored, and the month
						// is lowered by one because Calendar counts months from zero.
						Calendar cal= Calendar.getInstance();
						cal.clear();
						cal.set(d.getYear(), d.getMonth()- 1, d.getDay());
						cell.setCellValue(cal);
					}
					else if (value!= null) {
							cell.setCellValue(value.toString());
						}
	}

	public Object getCellValue(Coordinates c){
		HSSFCell cell = getCell(c);
		switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC: {
				double d = cell.getNumericCellValue();
				// Whole numbers come back as Long, so 3.0 gives 3 while 2.5 stays a Double;
				// booleans come back as the strings "true" or "false".
				if ((int) d == d)
					 return new Long((int) d);
				else return new Double(d);
			}
			case HSSFCell.CELL_TYPE_BOOLEAN:
				return String.valueOf(cell.getBooleanCellValue());
			default:
				return cell.getStringCellValue();
		}
	}

	/**
	 * Width is the largest last-cell number plus one over rows 0 up to getHeight, and missing rows
	 * are skipped.
	 */
	public int getWidth(){
		int max= 0;
		for (int i= 0; i< getHeight(); i++) {
			HSSFRow row= spreadSheet.getRow(i);
			if (row!= null) {
				max= Math.max(max, row.getLastCellNum()+ 1);
			}
		}
		return max;
	}

	public int getHeight(){
		return spreadSheet.getLastRowNum()+ 1;
	}

	/**
	 * For example, 10 characters give 2560 units, while 200 characters would give 51200 and are
	 * capped at 32767 so the short cast cannot wrap.
	 */
	private short widthInCharsToExcelUnits(int widthInChars){
		return (short) (widthInChars* CHAR_WIDTH_IN_EXCEL_UNITS > MAX_SHORT ? MAX_SHORT : widthInChars* CHAR_WIDTH_IN_EXCEL_UNITS);
	}

	public void setColumnWidth(int x, int widthInChars){
		spreadSheet.setColumnWidth((short) x, widthInCharsToExcelUnits(widthInChars));
	}

}
