/*
 * Writes a tab definition that extends the browser's current tab and holds only the saved user
 * properties and column settings that differ from that tab's definition. The constructor takes the
 * saved property record and the layout array from the properties manager. export then writes a
 * comment line, the TAB ... extends ... declaration, the header, and a braced body. The body is
 * built in two passes. prepareLineArray compares each layout entry with its configured table line
 * and keeps only the changed columns. writeObligatoryHeader then sets the widths that jutifyString
 * pads every cell to. Text is written in CP1250.
 */
package qline.browser.properties;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.browser.BrowserTabDefBlock;
import qline.config.ConfigTableFieldATTRIB;
import qline.config.ConfigTableFieldEDILEN;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldNAME;
import qline.config.ConfigTableLine;
import qline.io.CharToByteConverter;
import qline.io.File;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.scm.Color;
import qline.scm.Font;

/**
 * Holds per-export state in fields. posArr is set only by writeObligatoryHeader, so jutifyString
 * must not run before it.
 */
public class PropertiesTabExporter {

    private BrowserPropertiesManager propertiesManager;
    private BrowserTabDefBlock btdb;
    private File file;
    private String tabName;
    private Writer out;
    private ParamsEngine pe;
    /**
     * Saved property record. It may be null, and generateHeader then replaces it with
     * FinalRecord.ZERO.
     */
    private ReadOnlyRecord propRec;
    /**
     * One record per column, read here through Id, Vis, Name, Len, FontName, FontStyle and
     * BgColor. Null means no layout was saved, which skips FIELDORDER and leaves the body as a
     * lone semicolon.
     */
    private ReadOnlyArray layoutArr;
    /**
     * Padding widths for the ID, NAME and EDILEN cells, at indexes 0, 1 and 2.
     */
    private Array posArr;

    public PropertiesTabExporter(BrowserPropertiesManager propertiesManager, File file, String tabName) {
        this.propertiesManager = propertiesManager;
        btdb = propertiesManager.getBrowserTabDefBlock();
        this.file = file;
        this.tabName = tabName;
        propRec = propertiesManager.getProperties().getSaveRecord();
        layoutArr = propertiesManager.getLayout().buildSaveArray();
    }

    public void export()
    {
        // The writer is kept in a field because every generate and write helper writes through it.
        // The finally block closes it even when writing throws.
        out = new OutputStreamWriter(file.openOutputStream(true), CharToByteConverter.CP1250);
        try {

        out.writeln("// Layout generated for TAB " + propertiesManager.getBrowserTabDefBlock().getTabName() + "\n");
	    // The new name given to the constructor comes before extends, and the current tab name
	    // comes after it.
	    out.writeln("TAB " + tabName + " extends " + propertiesManager.getBrowserTabDefBlock().getTabName() + ";");
        generateHeader();
	    out.writeln("{");
        generateBody();
	    out.writeln("}\n");
        } finally {
            out.close();
        }
    }

    /**
     * Replacing a null record lets writeDifferent call propRec.getString without a null check.
     */
    private void generateHeader() {
        if (propRec == null) {
            propRec = FinalRecord.ZERO;
        }
        // TITLE is the only header value written in quotes. Each default stands in when the
        // existing header record has no value for that key.
        writeDifferent("TITLE", BrowserTabDefBlock.DEFAULT_TITLE, true);
        writeDifferent("TOOLBAR_TYPE", "BIG");
        writeDifferent("ORDERSBAR", "FALSE");
        writeDifferent("VERT_CURSORS", "FALSE");
        writeFieldOrder();
    }

    private void writeDifferent(String id, String def) {
        writeDifferent(id, def, false);
    }

    /**
     * Writes id=value only when the saved value exists and differs, case-sensitively, from the
     * existing header value, or from def when the header has none. Example: the header lacks
     * TOOLBAR_TYPE and the saved value is BIG; that equals the default, so nothing is written. Any
     * other saved value writes "  TOOLBAR_TYPE=" followed by it.
     */
    private void writeDifferent(String id, String def, boolean quoted) {
        String val = btdb.getTabDefinitionBlock().getHeaderRec().getString(id);
        String newval = propRec.getString(id);
        if (val == null) {
            val = def;
        }
        if (newval == null || newval.equals(val)) {
            return;
        }
        if (quoted) {
            out.writeln("  " + id + "=\"" + newval + "\"");
        } else {
            out.writeln("  " + id + "=" + newval);
        }
    }


    /**
     * Lists the ids of visible columns in layout order. An entry without Vis counts as visible
     * because the default is 1. The separating space is chosen by array index, not by the count of
     * visible entries.
     */
    private void writeFieldOrder() {
        if (layoutArr == null) {
            return;
        }
        out.writeString("  FIELDORDER=ABSOLUTE(");
        int len = layoutArr.getSize();
        for (int i = 0; i < len; i++) {
            ReadOnlyRecord rec = layoutArr.getRecord(i);
            if (rec.getInt("Vis", 1) == 1) {
                out.writeString(rec.getString("Id") + (i != len - 1 ? " " : ""));
            }
        }
        out.writeln(")");
    }

    /**
     * An existing layout with no changed column still yields an empty, non-null array. The column
     * header line is then written with no data lines.
     */
    private void generateBody() {
        ReadOnlyArray arr = prepareLineArray();
        if (arr == null) {    // no layout saved
            out.writeln(";");
            return;
        }
        writeObligatoryHeader(arr);
        for (int i = 0; i < arr.getSize(); i++) {
            writeColumnConfigLine(arr, i);
        }
    }

    /**
     * The ID and NAME widths are the longest cell plus 4. They start at 2 and 4, the lengths of
     * the words ID and NAME, so the header words always fit. EDILEN has a fixed width of 10.
     * Example: the longest id is PRICE (5) and every name is "-" (1, below the minimum 4), giving
     * widths 9 and 8.
     */
    private void writeObligatoryHeader(ReadOnlyArray arr) {
        posArr = new Array();
        int maxIdLen = 2;
        int maxNameLen = 4;
        for (int i = 0; i < arr.getSize(); i++) {
            int len = arr.getRecord(i).getString("ID", "").length();
            if (len > maxIdLen) {
                maxIdLen = len;
            }
            len = arr.getRecord(i).getString("NAME", "").length();
            if (len > maxNameLen) {
                maxNameLen = len;
            }
        }

        posArr.add(new Integer(maxIdLen + 4));
        posArr.add(new Integer(maxNameLen + 4));
        posArr.add(new Integer(10));
        jutifyString(0, "ID");
        jutifyString(1, "NAME");
        jutifyString(2, "EDILEN");

        // ATTRIB is the last column, so it is not padded. It ends in a semicolon, like every data
        // line.
        out.writeln("ATTRIB;");
    }

    /**
     * Returns null only when no layout was saved. Otherwise it returns only the lines prepareLine
     * marks as changed, so the result can be empty.
     */
    private ReadOnlyArray prepareLineArray() {
        if (layoutArr == null) {
            return null;
        }

        Array arr = new Array();
        for (int i = 0; i < layoutArr.getSize(); i++) {
            ReadOnlyRecord r = prepareLine(i);
            if (r != null) {
                arr.add(r);
            }
        }
        return arr;
    }

    /**
     * Each prepare method puts either the new value or "-" under its key and reports whether
     * anything changed. All three run without short-circuiting, so every returned record has NAME,
     * EDILEN, ATTRIB and ID. Unchanged columns return null and are dropped.
     */
    private ReadOnlyRecord prepareLine(int i) {
        ReadOnlyRecord rec = layoutArr.getRecord(i);
        String id = rec.getString("Id");
        boolean changed = false;
        Record r = new Record();
        if (prepareNAME(id, r, rec)) {
            changed = true;
        }
        if (prepareEDILEN(id, r, rec)) {
            changed = true;
        }
        if (prepareATTRIB(id, r, rec)) {
            changed = true;
        }
        if (changed) {
            r.put("ID", id);
            return r;
        }
        return null;
    }

    /**
     * Expects the definition block to have a table line for every layout Id. Without a NAME column
     * the old name is "", so any non-null saved name counts as a change. A null saved Name counts
     * as unchanged.
     */
    private boolean prepareNAME(String id, Record to, ReadOnlyRecord from) {
        String oldName = "";
        ConfigTableLine line = btdb.getTabDefinitionBlock().getTableLine(id);
        ConfigTableFieldNAME cn = (ConfigTableFieldNAME) line.getColumn("NAME");
        if (cn != null) {
            oldName = cn.getName();
        }
        String newName = from.getString("Name");
        if (newName != null && !oldName.equals(newName)) {    // changed
            to.put("NAME", newName);
            return true;
        } else {          // no change
            to.put("NAME", "-");
            return false;
        }
    }

    /**
     * The baseline is EDILEN, or LEN when the line has no EDILEN. Example: no EDILEN, LEN 20 and a
     * saved Len of 25 put "25" and return true. A saved Len of 20 puts "-".
     */
    private boolean prepareEDILEN(String id, Record to, ReadOnlyRecord from) {
        ConfigTableLine line = btdb.getTabDefinitionBlock().getTableLine(id);
        ConfigTableFieldEDILEN edilen = (ConfigTableFieldEDILEN) line.getColumn("EDILEN");
        long oldlen;
        if (edilen == null) {
            oldlen = ((ConfigTableFieldLEN) line.getColumn("LEN")).getValue();
        } else {
            oldlen = edilen.getValue();
        }
        long len = from.getInt("Len");
        if (oldlen != len) {       // changed
            to.put("EDILEN", len + "");
            return true;
        } else {                   // no change
            to.put("EDILEN", "-");
            return false;
        }
    }

    /**
     * A column counts as changed when the font name differs ignoring case, or the style differs,
     * or the background differs. Missing saved values default to the standard font name, style 0
     * and white. The ATTRIB text lists only the non-default parts: BGCOLOR when not white,
     * FONTNAME when not empty, and FONTSTYLE when non-zero.
     */
    private boolean prepareATTRIB(String id, Record to, ReadOnlyRecord from) {
        ConfigTableLine line = btdb.getTabDefinitionBlock().getTableLine(id);
        ConfigTableFieldATTRIB oldAttr = (ConfigTableFieldATTRIB) line.getColumn("ATTRIB");
        // A line without ATTRIB has the standard font and no background color, as in ColumnInfo.
        Font oldFont = oldAttr != null ? oldAttr.getFont() : Application.app.getFontEngine().getStdFont();
        String oldFontName = oldFont.getName();
        String newFont = from.getString("FontName", Application.app.getFontEngine().getStdFont().getName());
        Color oldBgColor = oldAttr != null ? oldAttr.getBgColor() : null;
        // A missing old background is treated as white, so a saved white background does not count
        // as a change.
        if (oldBgColor == null) {
            oldBgColor = Color.WHITE;
        }
        int newFontStyle = from.getInt("FontStyle", 0);
        Color newBgColor = new Color(from.getInt("BgColor", Color.WHITE.getRGB()));

        if (!oldFontName.equalsIgnoreCase(newFont) || oldFont.getStyle() != newFontStyle ||
                !oldBgColor.equals(newBgColor)) {    // changed
            StringBuffer sb = new StringBuffer("(");
            if (!newBgColor.equals(Color.WHITE)) {
                // Example: a saved colour with red 255, green 0 and blue 0 appends
                // "BGCOLOR=RGB(255 0 0) ".
                sb.append("BGCOLOR=RGB(" + newBgColor.getRed() + ' ' +
                        newBgColor.getGreen() + ' ' + newBgColor.getBlue() + ")");
                sb.append(' ');
            }
            // newFont falls back to the standard font name, so a detected change usually writes
            // FONTNAME even when only the style or colour moved.
            if (!newFont.equals("")) {
                sb.append("FONTNAME=\"" + newFont + "\"");
                sb.append(' ');
            }
            if (newFontStyle != 0) {
                sb.append("FONTSTYLE=");
                switch(newFontStyle) {
                    case 1 :
                        sb.append("BOLD");
                        break;
                    case 2 :
                        sb.append("ITALIC");
                        break;
                    case 3 :
                        sb.append("PLAIN");
                        break;
                }
            }
            // Example: only the style changed, to 1, with font name F gives (FONTNAME="F"
            // FONTSTYLE=BOLD).
            sb.append(")");
            to.put("ATTRIB", sb.toString());
            return true;
        } else {                   // no change
            to.put("ATTRIB", "-");
            return false;
        }
    }

    /**
     * Writes the three padded cells, then the unpadded ATTRIB value and a semicolon, lining up
     * under the header written by writeObligatoryHeader.
     */
    private void writeColumnConfigLine(ReadOnlyArray arr, int i) {
        ReadOnlyRecord rec = arr.getRecord(i);
        jutifyString(0, rec.getString("ID"));
        jutifyString(1, rec.getString("NAME"));
        jutifyString(2, rec.getString("EDILEN"));
        out.writeln(rec.getString("ATTRIB") + ";");
    }

    /**
     * Pads s on the right to the width posArr holds for column i, using
     * StringUtil.justifyLeftToLength.
     */
    private void jutifyString(int i, String s) {
        StringUtil su = new StringUtil(s);
        out.writeString(su.justifyLeftToLength(posArr.getInt(i)));
    }
}
