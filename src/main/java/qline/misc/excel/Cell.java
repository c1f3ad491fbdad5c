/*
 * Holds one spreadsheet value plus a Record of style parameters, and renders it either as an HTML
 * table cell or as BIFF records added to a Worksheet. Style keys cover the format code, bold,
 * italic and underline flags, font size, borders per side (N, S, W, E), colspan, background and
 * class. Each key is read with a default, so a cell with an empty Record renders as plain text.
 * writeToXLS registers a font and an XF with the Worksheet and gets back their shared indexes. It
 * then adds one NUMBER, BLANK or LABEL record that points at that XF.
 */
package qline.misc.excel;

import qline.basics.Basic;
import qline.basics.Money;
import qline.basics.Record;
import qline.io.Writer;
import qline.misc.excel.records.BLANK;
import qline.misc.excel.records.FONT;
import qline.misc.excel.records.LABEL;
import qline.misc.excel.records.NUMBER;
import qline.misc.excel.records.XF;

public class Cell {
	/**
	 * Format codes stored under KEY_FORMAT; writeToHTML formats the text itself, while writeToXLS
	 * maps them to format indexes held by the Worksheet.
	 */
	public static final int FORMAT_STRING  = 1;
	public static final int FORMAT_PERCENT = 2;
	public static final int FORMAT_DATE    = 3;
	public static final int FORMAT_MONEY   = 4;
	public static final int FORMAT_REAL    = 5;
	public static final int FORMAT_KILO    = 6;
	public static final int FORMAT_INT     = 7;
	public static final int FORMAT_INT_SEP = 8;

	private Object value;
	private Record params;

	/**
	 * Flag values for the font keys; both renderers test for exactly 1.
	 */
	public static final int VAL_YES = 1;
	public static final int VAL_NO  = 0;

	/**
	 * Border styles are ranked by numeric value, so setBorder keeps the heaviest style written to
	 * a side.
	 */
	public static final int VAL_BORDER_NONE = 0;
	public static final int VAL_BORDER_THIN = 1;
	public static final int VAL_BORDER_MEDIUM = 2;
	public static final int VAL_BORDER_THICK = 5;
	public static final int VAL_BORDER_BLACK = 0;

	public static final String KEY_FORMAT = "FORMAT";
    public static final String KEY_BSTYLE_N = "BSTYLE_N";
    public static final String KEY_BSTYLE_S = "BSTYLE_S";
    public static final String KEY_BSTYLE_W = "BSTYLE_W";
    public static final String KEY_BSTYLE_E = "BSTYLE_E";
    public static final String KEY_BCOLOR_N = "BCOLOR_N";
    public static final String KEY_BCOLOR_S = "BCOLOR_S";
    public static final String KEY_BCOLOR_W = "BCOLOR_W";
    public static final String KEY_BCOLOR_E = "BCOLOR_E";
    public static final String KEY_BG_RGB   = "BG_RGB";
    public static final String KEY_BG_INDEX = "BG_INDEX";
    public static final String KEY_COLSPAN  = "COLSPAN";
    public static final String KEY_CLASS    = "CLASS";

    public static final String KEY_FONT_B = "FONT_B";
    public static final String KEY_FONT_I = "FONT_I";
    public static final String KEY_FONT_U = "FONT_U";
    public static final String KEY_FONT_SIZE = "SIZE";

	public Cell() {
		this(null);
	}

	public Cell(Object value) {
		setValue(value);
		// Each cell starts with its own empty Record; setParams replaces the reference, so cells
		// given the same Record object see each other's setParam changes.
		params = new Record();
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return "" + value;
	}

	public Record getParams() {
		return params;
	}

	/**
	 * Only raises a border: if THIN is already set, a MEDIUM call replaces style and color, but a
	 * later THIN call is ignored. The key is built from the side letter, matching the N, S, W, E
	 * constants.
	 */
	public void setBorder(char side, int style, int color) {
		String bs = "BSTYLE_" + side;
		String bc = "BCOLOR_" + side;
		int os = params.getInt(bs, VAL_BORDER_NONE);
		if(os < style) {
			params.put(bs, style);
			params.put(bc, color);
		}
	}

	public void setParams(Record params) {
		this.params = params;
	}

	public void setParam(String key, Object val) {
		params.put(key, val);
	}

	public void setFormat(int format) {
		setParam(KEY_FORMAT, new Integer(format));
	}

	public void writeToHTML(Writer wr) {
		int format = params.getInt(KEY_FORMAT, Cell.FORMAT_STRING);  // default
		String adds = "";

		String hd = "";
		String tl = "";
		// Opening tags are appended and closing tags prepended, so with all three flags the text
		// becomes <b><u><i>text</i></u></b>, correctly nested.
		if(params.getInt(KEY_FONT_B, 0) == 1) {
			hd = hd + "<b>";
			tl = "</b>" + tl;
		}
		if(params.getInt(KEY_FONT_U, 0) == 1) {
			hd = hd + "<u>";
			tl = "</u>" + tl;
		}
		if(params.getInt(KEY_FONT_I, 0) == 1) {
			hd = hd + "<i>";
			tl = "</i>" + tl;
		}

		// A colspan of 0 makes the method return without writing any TD; the default of 1 adds no
		// attribute.
		int colspan = params.getInt(KEY_COLSPAN, 1);
		if(colspan == 0) return;
		if(colspan > 1) adds = adds + " COLSPAN=" + colspan;

		String bg = params.getString(KEY_BG_RGB, null);
		if(bg != null) adds = adds + " BGCOLOR=#" + bg;

		String cl = params.getString(KEY_CLASS, null);
		if(cl != null)  adds = adds + " CLASS='" + cl + "'";

		if(CFBasic.isNumberObject(value)) adds = adds + " ALIGN='right'";

        Object val;
        // The value is parsed from its string form with 0 passed as the fallback; every numeric
        // format below works from this double.
        double dval = Basic.valueDouble("" + value, 0);
		// Null and empty values become a non-breaking space and get no font tags.
		if(value == null || ("" + value).equals(""))  // todo: test pozadi v prazdnych bunkach
			val = "&nbsp;";
		else {
			switch(format) {
			case Cell.FORMAT_PERCENT:
				// Keeps one decimal: 0.1234 gives round(123.4)=123, then 12.3%.
				double v = Math.round(dval * 1000);
				val = (v / 10) + "%";
				break;

			case Cell.FORMAT_DATE:
				val = "" + value;  // todo: promyslet
				break;

			case Cell.FORMAT_MONEY:
            	val = new Money(dval).toStringCompact(',');
				break;

			case Cell.FORMAT_INT:
				val = "" + Math.round(dval);  // todo: oddelovace tisicu
				break;

			case Cell.FORMAT_REAL:
				// Keeps two decimals: 3.14159 gives round(314.159)=314, then 3.14.
				val = "" + Math.round(dval * 100) / 100.0;
				break;

			case Cell.FORMAT_KILO:
				// Shows thousands, rounded: 12345 gives round(12.345)=12.
				val = new Long(Math.round(dval/1000));
				break;

			default:
				val = "" + value;
			}

			val = hd + val + tl;
		}
		wr.writeln("    <TD" + adds + ">" + val + "</TD>");
	}

	/**
	 * Turns the stored style for one side into an XF border; unset, non-positive or unknown styles
	 * leave the XF untouched, and every applied border is black.
	 */
	private void trySetBorder(XF xf, int xfdir, char side) {
		String bs = "BSTYLE_" + side;
		String bc = "BCOLOR_" + side;
		int s = params.getInt(bs, VAL_BORDER_NONE);
		int c = params.getInt(bs, VAL_BORDER_BLACK);	// todo: color border
		if(s <= 0) return;
		switch(s) {
		case VAL_BORDER_THIN:
			xf.setBorder(xfdir, XF.BORDER_THIN, XF.BORDER_BLACK);
			break;
		case VAL_BORDER_MEDIUM:
			xf.setBorder(xfdir, XF.BORDER_MEDIUM, XF.BORDER_BLACK);
			break;
		case VAL_BORDER_THICK: 
			xf.setBorder(xfdir, XF.BORDER_THICK, XF.BORDER_BLACK);
			break;
		default:
			return;
		}
	}

    /**
     * todo: podporovat indexovane barvy i verejne barvy v RGB
     */
	public void writeToXLS(Worksheet ws, int x, int y) {
		int format = params.getInt(KEY_FORMAT, Cell.FORMAT_STRING);  // default
        double dval = Basic.valueDouble("" + value, 0);
        
		FONT font;
		int grbit = 0;
		int dyHeight = 10;

		if(params.getInt(KEY_FONT_B, 0) == 1) {
			grbit += FONT.fBold;
		}
		if(params.getInt(KEY_FONT_U, 0) == 1) {
			grbit += FONT.fUnderline;
		}
		if(params.getInt(KEY_FONT_I, 0) == 1) {
			grbit += FONT.fItalic;
		}

		// Font size stays 10 unless the size key is present with a value other than -1.
		if(params.getInt(KEY_FONT_SIZE, -1) != -1) dyHeight = params.getInt(KEY_FONT_SIZE, 10);

		XF xf = new XF();
		font = new FONT();
		font.setSize(dyHeight);
		font.setGrbit(grbit);

		// addFont returns the index of a byte-identical font already registered, or appends this
		// one, so cells with the same styling share one font entry and, through addXF, one XF
		// entry.
		int ifo = ws.addFont(font);
		xf.setFont(ifo);

		trySetBorder(xf, XF.BORDER_TOP, 'N');
		trySetBorder(xf, XF.BORDER_BOTTOM, 'S');
		trySetBorder(xf, XF.BORDER_LEFT, 'W');
		trySetBorder(xf, XF.BORDER_RIGHT, 'E');

		BiffRecord rec = null;
		// numbers
		if(value != null && CFBasic.isNumberObject(value)) {
			switch(format) {
			case Cell.FORMAT_DATE: break;
			case Cell.FORMAT_KILO: xf.setFormat(ws.FORMAT_KILO); break;
			case Cell.FORMAT_INT: xf.setFormat(ws.FORMAT_INT); break;
			case Cell.FORMAT_INT_SEP: xf.setFormat(ws.FORMAT_INT_SEP); break;
			case Cell.FORMAT_REAL: xf.setFormat(ws.FORMAT_DOUBLE2); break;
			case Cell.FORMAT_MONEY: xf.setFormat(ws.FORMAT_MONEY); break;
			case Cell.FORMAT_PERCENT: xf.setFormat(ws.FORMAT_PERCENT1); break;
			}

			int ixf = ws.addXF(xf);
			NUMBER number = new NUMBER();
			number.setCol(x);
			number.setRw(y);
			number.setValue(dval);
			number.setXF(ixf);
			rec = number;
		}

		// dates
		// todo, Date to number

		// blank cell
		if(value == null) {
			int ixf = ws.addXF(xf);
			BLANK blank = new BLANK();		
			blank.setCol(x);
			blank.setRw(y);
			blank.setXF(ixf);
			rec = blank;
		}

		// label otherwise
		if(rec == null) {
			int ixf = ws.addXF(xf);
			LABEL label = new LABEL();
			label.setCol(x);
			label.setRw(y);
			label.setString(""+value);
			label.setXF(ixf);
			rec = label;
		}

		// The record is stored as an object and serialized only when the worksheet is saved.
		ws.addDataRecord(rec);
	}
}
