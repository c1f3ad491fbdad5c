/*
 * Keeps cell values in memory keyed by Coordinates, ignores all formatting calls and cannot be
 * saved.
 */
package qline.spreadsheet;

import qline.basics.HashTable;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.io.File;
import qline.scm.Font;

public class TestSpreadSheet extends SpreadSheet {
	private HashTable t= new HashTable();

	public void saveToFile(File f){
		throw new Error("Not implemented");
	}

	public void putCellValue(Coordinates c, Object value){
		t.put(c, value);
	}

	public Object getCellValue(Coordinates c){
		return t.get(c);
	}

	public void setFont(Coordinates c, Font f){
	}

	public void setBold(Coordinates c, boolean b){
	}

	public void setBackgroundColor(Coordinates c, String color){
	}

	/**
	 * Width and height are one more than the largest column or row used, so cells at (2,0) and
	 * (0,5) give width 3 and height 6; an empty sheet still reports 1.
	 */
	public int getWidth(){
		ReadOnlyArray coordinates= t.getKeys();
		int maxX= 0;
		for (int i= 0; i< coordinates.getSize(); i++) {
			maxX= Math.max(maxX, ((Pair) coordinates.get(i)).getLeftInt());
		}
		return maxX+ 1;
	}

	public int getHeight(){
		ReadOnlyArray coordinates= t.getKeys();
		int maxY= 0;
		for (int i= 0; i< coordinates.getSize(); i++) {
			maxY= Math.max(maxY, ((Pair) coordinates.get(i)).getRightInt());
		}
		return maxY+ 1;
	}

	public void setColumnWidth(int x, int widthInChars){
	}

}
