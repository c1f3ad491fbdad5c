/*
 * Defines the cell store that scripts write to, with x as the zero-based column and y as the
 * zero-based row. Each int-based overload wraps its numbers in Coordinates and calls the abstract
 * Coordinates form, so implementations only supply those methods.
 */
package qline.spreadsheet;

import qline.io.File;
import qline.scm.Font;

public abstract class SpreadSheet {
    public abstract void saveToFile(File f);

    public abstract void putCellValue(Coordinates c, Object value);

    public void putCellValue(int x, int y, Object value) {
        putCellValue(new Coordinates(x, y), value);
    }

    public abstract Object getCellValue(Coordinates c);

    public Object getCellValue(int x, int y) {
        return getCellValue(new Coordinates(x, y));
    }

    public abstract void setFont(Coordinates c, Font font);

    public void setFont(int x, int y, Font f) {
        setFont(new Coordinates(x, y), f);
    }

    public abstract void setBold(Coordinates c, boolean bold);

    public void setBold(int x, int y, boolean bold) {
        setBold(new Coordinates(x, y), bold);
    }

    public abstract void setBackgroundColor(Coordinates c, String color);

    public void setBackgroundColor(int x, int y, String color) {
        setBackgroundColor(new Coordinates(x, y), color);
    }

    public abstract void setColumnWidth(int x, int widthInChars);

    public abstract int getWidth();

    public abstract int getHeight();
}
