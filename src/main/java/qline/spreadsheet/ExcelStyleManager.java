/*
 * Caches workbook cell styles by ExcelStyleWrapper hash key so that cells with identical
 * formatting share one style. The constructor indexes the styles already in the workbook, and
 * getStyle returns a cached style or else creates, records and returns a new one.
 */
package qline.spreadsheet;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import qline.basics.Record;

public class ExcelStyleManager{
	private HSSFWorkbook workbook;
	private Record existingStyles;

	public ExcelStyleManager(HSSFWorkbook workbook){
		this.workbook= workbook;
		existingStyles= new Record();
		for (short i= 0; i< workbook.getNumCellStyles(); i++)
			existingStyles.put(new ExcelStyleWrapper(workbook, workbook.getCellStyleAt(i)).getHashKey(),
					           workbook.getCellStyleAt(i));
	}

	public HSSFCellStyle getStyle(ExcelStyleWrapper style){
		if (existingStyles.hasField(style.getHashKey())) {
			return (HSSFCellStyle) existingStyles.get(style.getHashKey());
		}
		else {
			HSSFCellStyle s= style.createStyle(workbook);
			existingStyles.put(style.getHashKey(), s);
			return s;
		}
	}
}
