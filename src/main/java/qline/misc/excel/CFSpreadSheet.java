/*
 * Sparse grid of Cell objects, filled by numeric coordinates or by names such as 'B-3', then
 * exported as delimited text, an XLS file through Worksheet, or an HTML table. Rows and cells grow
 * on demand through properGet, which creates any missing row array or Cell, so even reads through
 * get enlarge the grid. When startAt1 is set, every row number a caller passes is lowered by one
 * before indexing; column numbers are always 0-based. Each writer first checks the target with
 * CFBasic.canWrite and passes mp as the parent of its error box.
 */
package qline.misc.excel;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.StringUtil;
import qline.config.Config;
import qline.io.BufferedOutputStream;
import qline.io.CharToByteConverter;
import qline.io.FileOutputStream;
import qline.io.OutputStream;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.scm.ModalParent;

/**
 * Simple class connected to generic table-producing and Excel/HTML methods.
 * 
 */
public class CFSpreadSheet {
    /**
     * Outer Array indexed by 0-based row; each entry is null or an Array of Cells, which may
     * itself have null gaps.
     */
    private Array rows = new Array();

    /**
     * When true, callers give 1-based row numbers, and each is lowered by one before use.
     */
    private boolean startAt1;

    /**
     * Extra BiffRecords added to the worksheet after all cells in writeToXLS.
     */
    private Array xlsConfRecords;

    private ModalParent mp;

    public CFSpreadSheet() {
        this(true);
        mp = null;
    }

    public CFSpreadSheet(ModalParent mp) {
        this(true);
        this.mp = mp;
    }

    /**
     * This constructor leaves mp null, so a failed write shows its message box with a null parent.
     */
    public CFSpreadSheet(boolean startAt1) {
        this.startAt1 = startAt1;
        xlsConfRecords = new Array();
    }

    /** Convert from Excels col name (A..IV to int) */
    private int translateColName(String colName) {
        int val = 0;
        if (colName.equals(""))
            return -1;
        while (colName.length() > 0) {
            byte ch = (byte) colName.charAt(0);
            int colIndex = ch - 'A';
            // Only uppercase A..Z are accepted; any other character, lowercase included, makes the
            // name invalid.
            if (colIndex < 0 || colIndex >= 26)
                return -1;
            // letters count 1..26 so that "AA" follows "Z"
            val = 26 * val + colIndex + 1;
            colName = colName.substring(1);
        }
        // Turns the 1-based count into an index: 'AA' builds 27 and returns 26, 'IV' builds 256
        // and returns 255.
        return val - 1;
    }

    /**
     * Puts double at cell with specified coordinates (row is 1-based if startAt1).
     */
    public void put(int colNr, int rowNr, double val, int colspan) {
        put(colNr, rowNr, new Double(val), colspan);
    }

    /**
     * Puts double at cell with specified coordinates (row is 1-based if startAt1).
     */
    public void put(int colNr, int rowNr, double val) {
        put(colNr, rowNr, new Double(val), 1);
    }

    /**
     * Puts object (i.e.: String) at cell with specified coordinates (row is 1-based if startAt1).
     */
    public void put(int colNr, int rowNr, Object val) {
        put(colNr, rowNr, val, 1);
    }

    /**
     * Puts object (i.e.: String) at cell with specified coordinates (row is 1-based if startAt1).
     */
    public void put(int colNr, int rowNr, Object val, int colspan) {
        if (startAt1)
            rowNr--;
        // Rows between the old size and rowNr stay null until something is written to them.
        if (rows.getSize() <= rowNr)
            rows.setSize(rowNr + 1);
        Array row = (Array) rows.get(rowNr, null);
        if (row == null)
            row = new Array();
        if (row.getSize() <= colNr)
            row.setSize(colNr + 1);
        // Fetching through properGet keeps any params already set on an existing cell; only the
        // value and COLSPAN are overwritten.
        Cell cell = properGet(colNr, rowNr);
        cell.setValue(val);
        cell.getParams().put("COLSPAN", colspan);
        row.put(colNr, cell);
        rows.put(rowNr, row);
    }

    public Cell get(int colNr, int rowNr) {
        if (startAt1)
            rowNr--;
        return properGet(colNr, rowNr);
    }

    /**
     * Works on 0-based indices with no startAt1 shift, so callers must shift first.
     */
    private Cell properGet(int colNr, int rowNr) {
        if (rows.getSize() <= rowNr) {
            rows.setSize(rowNr + 1);
        }
        Array row = (Array) rows.get(rowNr, null);
        if (row == null) {
            row = new Array();
            rows.put(rowNr, row);
        }
        if (row.getSize() <= colNr) {
            row.setSize(colNr + 1);
        }
        Cell cell = (Cell) row.get(colNr, null);
        if (cell == null) {
            cell = new Cell();
            row.put(colNr, cell);
        }
        return cell;
    }

    /**
     * Splits 'B-3' at the first dash into column 'B' (index 1) and row 3. The row stays in the
     * caller's numbering, so with startAt1 it lands at index 2. A bad column or a row that parses
     * to -1 throws CFError.
     */
    public void put(String fieldName, Object val, int colspan) {
        // convert fieldName to col and row name
        int i = fieldName.indexOf('-');
        if (i == -1)
            CFBasic.error("CFSpreadSheet: Can't parse string '" + fieldName + "' as valid fieldname");
        String pre = fieldName.substring(0, i);
        String su = fieldName.substring(i + 1);
        int row = (int) Basic.valueLong(su, -1);
        int col = translateColName(pre);
        if (row == -1 || col == -1)
            CFBasic.error("CFSpreadSheet: Can't parse string '" + fieldName + "' as valid fieldname");
        put(col, row, val, colspan);
    }

    public void put(String fieldName, Object val) {
        put(fieldName, val, 1);
    }

    public void put(String fieldName, double val, int colspan) {
        put(fieldName, new Double(val), colspan);
    }

    public void put(String fieldName, double val) {
        put(fieldName, val, 1);
    }

    public void writeToCSV(String fileName) {
        writeToDelimitedFile(fileName, ";", "\n", null);
    }

    /**
     * Every row, empty ones included, ends with eol. A missing cell or value still keeps its field
     * slot, delimiters go only between fields, and line breaks inside values become spaces. When
     * arrLen is given, each value is justified to the width at its column index, so arrLen needs
     * an entry for every column used.
     */
    public void writeToDelimitedFile(String fileName, String delim, String eol, ReadOnlyArray arrLen) {
        // canWrite has already shown a message box on failure; the CFError then aborts the export.
        if (!CFBasic.canWrite(fileName, mp))
            CFBasic.error("Can't open file '" + fileName + "' for writing");
        Writer wr = Config.openWriter(fileName, CharToByteConverter.DEFAULT);
        int ysize = rows.getSize();
        for (int y = 0; y < ysize; y++) {
            ReadOnlyArray row = rows.getArray(y);
            if (row != null) {
                int xsize = row.getSize();
                for (int x = 0; x < xsize; x++) {
                    Object val = row.get(x, null);
                    if (val != null)
                        val = ((Cell) val).getValue();
                    if (val != null) {
                        String s = val.toString().replace('\n', ' ');
                        StringUtil su = new StringUtil(s);
                        if (arrLen != null)
                            s = su.justifyLeftToLength(arrLen.getInt(x));
                        wr.writeString(s);
                    }
                    if (x < xsize - 1)
                        wr.writeString(delim);
                }
            }
            wr.writeString(eol);
        }
        wr.close();
        wr.dispose();
    }

    /**
     * Sets one border side on every cell in the inclusive range; y goes through get, so it follows
     * startAt1 numbering.
     */
    public void setBorderBox(char side, int x1, int y1, int x2, int y2, int style, int color) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++) {
                get(x, y).setBorder(side, style, color);
            }
    }

    /**
     * Draws only the outline: the top row gets 'N', the bottom 'S', the left column 'W' and the
     * right column 'E', so each corner cell gets two sides.
     */
    public void setBorderRectangle(int x1, int y1, int x2, int y2, int style, int color) {
        setBorderBox('N', x1, y1, x2, y1, style, color);
        setBorderBox('S', x1, y2, x2, y2, style, color);
        setBorderBox('W', x1, y1, x1, y2, style, color);
        setBorderBox('E', x2, y1, x2, y2, style, color);
    }

    public void setBorderRectangle(String x1, int y1, String x2, int y2, int style, int color) {
        setBorderRectangle(translateColName(x1), y1, translateColName(x2), y2, style, color);
    }

    public void setParam(String x1, int y1, String x2, int y2, String key, Object val) {
        setParam(translateColName(x1), y1, translateColName(x2), y2, key, val);
    }

    public void setParam(String x1, int y1, String x2, int y2, String key, int val) {
        setParam(x1, y1, x2, y2, key, new Integer(val));
    }

    public void setParam(int x, int y, String key, int val) {
        if (startAt1)
            y--;
        properGet(x, y).setParam(key, new Integer(val));
    }

    public void setParam(int x, int y, String key, Object val) {
        if (startAt1)
            y--;
        properGet(x, y).setParam(key, val);
    }

    /**
     * Inclusive range; each cell goes through the single-cell setParam, so rows follow startAt1
     * numbering.
     */
    public void setParam(int x1, int y1, int x2, int y2, String key, Object val) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++) {
                setParam(x, y, key, val);
            }
    }

    public void setParam(int x1, int y1, int x2, int y2, String key, int val) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++) {
                setParam(x, y, key, new Integer(val));
            }
    }

    public void addXLSConfRecord(BiffRecord rec) {
        xlsConfRecords.add(rec);
    }

    /**
     * Returns false and writes nothing when canWrite refuses the file. Cells go to the worksheet
     * in row-major order with their 0-based grid position, skipping null rows and cells; the
     * config records follow, then the whole sheet is saved.
     */
    public boolean writeToXLS(String fileName) {
        boolean lZapisOK = false;

        if (CFBasic.canWrite(fileName, mp)) {
            lZapisOK = true;

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(fileName, false));

            int ysize = rows.getSize();
            Worksheet ws = new Worksheet();
            for (int y = 0; y < ysize; y++) {
                ReadOnlyArray row = rows.getArray(y);
                if (row == null) {
                    continue;
                }
                int xsize = row.getSize();
                for (int x = 0; x < xsize; x++) {
                    Cell cell = (Cell) row.get(x, null);
                    if (cell == null)
                        continue;
                    cell.writeToXLS(ws, x, y);
                }
            }
            for (int i = 0; i < xlsConfRecords.getSize(); i++) {
                ws.addConfRecord((BiffRecord) xlsConfRecords.get(i));
            }
            ws.save(fos);
            fos.close();
            fos.dispose();
        }

        return lZapisOK;
    }

    public boolean writeToHTML(String fileName) {
        boolean lZapisOK = false;

        if (CFBasic.canWrite(fileName, mp)) {
            lZapisOK = true;

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(fileName, false));
            OutputStreamWriter wr = new OutputStreamWriter(fos);
            // The page links style.css by a relative path, so that file must sit beside the HTML
            // output to take effect.
            wr
                    .writeString("<HTML>\n<HEAD>\n<LINK REL=\"stylesheet\" HREF=\"style.css\" TYPE=\"text/css\">\n</HEAD>\n<BODY>\n<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=1>\n");
            int ysize = rows.getSize();
            // find maxx (all rows should be of the same size)
            int maxx = 0;

            for (int y = 0; y < ysize; y++) {
                ReadOnlyArray row = rows.getArray(y);
                if (row != null)
                    if (maxx < row.getSize())
                        maxx = row.getSize();
            }

            for (int y = 0; y < ysize; y++) {
                ReadOnlyArray row = rows.getArray(y);
                wr.writeString("<TR>");
                int xsize;
                if (row == null)
                    xsize = 0;
                for (int x = 0; x < maxx; x++) {
                    // properGet fills gaps with empty Cells, so short or null rows still produce
                    // cells and the grid grows to maxx columns; y is already 0-based here.
                    Cell cell = properGet(x, y);
                    int colspan = cell.getParams().getInt("COLSPAN", 1);
                    cell.writeToHTML(wr);
                    // A spanning cell skips the cells it covers: COLSPAN 3 at x=0 makes the next
                    // written cell x=3.
                    if (colspan > 1) {
                        x += colspan - 1;
                    }
                }
                wr.writeString("\n</TR>\n");
            }
            wr.writeString("</TABLE>\n</BODY>\n</HTML>\n");
            wr.close();
            wr.dispose();
        }
        return lZapisOK;
    }
}
