/*
 * Collects the parts of a single-sheet BIFF stream and writes them in a fixed order. Number
 * formats, fonts and XF styles live in lists where a record's position is its index. The add
 * methods deduplicate by comparing encoded bytes and return that index, which cells put in their
 * font and XF references. The constructor seeds formats, a palette, default fonts, XFs and a code
 * page record, so later entries get indexes after the seeded ones unless they match one of them.
 * save emits BOF, formats, configuration records, fonts, XFs, the data records and then EOF.
 */
package qline.misc.excel;

import qline.basics.Array;
import qline.io.OutputStream;
import qline.misc.excel.records.BOF;
import qline.misc.excel.records.CODEPAGE;
import qline.misc.excel.records.EOF;
import qline.misc.excel.records.FONT;
import qline.misc.excel.records.FORMAT;
import qline.misc.excel.records._BIN;

public class Worksheet {
    /**
     * Format, font and XF lists hold the BinBuilder taken from getBin when the record is added; a
     * list position is the index other records refer to.
     */
    private Array fonts;
    private Array formats;
    private Array xfs;
    /**
     * Data records are kept as BiffRecord objects and serialized in save, while configuration
     * records are stored as their getBin result.
     */
    private Array dataRecords;	// BiffRecord
    private Array confRecords;	// BinBuilder

    /**
     * Indexes into formats for the masks set up in initFormats. They read 0, the General slot,
     * until initFormats assigns them, and Cell.writeToXLS passes them to XF.setFormat.
     */
    public int FORMAT_KILO    = 0;
    public int FORMAT_PERCENT1 = 0;
    public int FORMAT_INT     = 0;
    public int FORMAT_DOUBLE2 = 0;
    public int FORMAT_INT_SEP = 0;
    public int FORMAT_MONEY   = 0;

    public int FORMAT_DATE    = 0;

    public Worksheet() {
        fonts = new Array();
        formats = new Array();
        xfs = new Array();
        dataRecords = new Array();
        confRecords = new Array();
        // initFormats runs first so the FORMAT_ fields hold real indexes; the palette
        // configuration record is added before the code page one, and save writes them in that
        // order.
        initFormats();
        initPalette();
        initFonts();
        initXfs();
        addConfRecord(new CODEPAGE(1250));
    }

    public void addDataRecord(BiffRecord rec) {
        dataRecords.add(rec);
    }

    public void addConfRecord(BiffRecord rec) {
        confRecords.add(rec.getBin());
    }

    /**
     * Linear scan: returns the position of the first entry whose bytes equal the new record's;
     * otherwise it appends and returns the old size, which is the new entry's position. The cost
     * of each call grows with the list length.
     */
    private int addUniqueRecord(Array arr, BiffRecord rec) {
        BinBuilder bin = rec.getBin();
        int i;
        for(i = 0; i < arr.getSize(); i++) {
            if(bin.equals((BinBuilder) arr.get(i))) return i;
        }
        arr.add(bin);
        return i;
    }

    public int addXF(BiffRecord rec) {
        return addUniqueRecord(xfs, rec);
    }

    public int addFont(BiffRecord rec) {
        return addUniqueRecord(fonts, rec);
    }

    public int addFormat(BiffRecord rec) {
        return addUniqueRecord(formats, rec);
    }
    /**
     * Wraps the mask in a FORMAT record; registering the same mask twice returns the same index,
     * provided FORMAT encodes it the same way both times.
     */
    public int addFormat(String mask) {
	return addFormat(new FORMAT(mask));
    }

    // ** init

    private void initFonts() {
        // Seeds four default-constructed fonts, so the first font with different bytes added later
        // gets index 4.
        for(int i = 0; i < 4; i++) {
            FONT font = new FONT();
            fonts.add(font.getBin());
        }
    }

   // write file
    public void save(OutputStream os) {
        // BOF opens the stream and EOF closes it. Formats, fonts and XFs are written before the
        // cell records whose indexes point into them.
        BOF bof = new BOF();
        bof.setDt(0x10); // nebo 20
        bof.save(os);
	saveArray(formats, os);
        saveArray(confRecords, os);
        saveArray(fonts, os);
        saveArray(xfs, os);
        // Data records are serialized here, in the order they were added.
        for(int i = 0; i < dataRecords.getSize(); i++) {
            BiffRecord rec = (BiffRecord) dataRecords.get(i);
            rec.save(os);
        }
        new EOF().save(os);
    }

    /**
     * Null entries are skipped.
     */
    private void saveArray(Array ar, OutputStream os) {
        for(int i = 0; i < ar.getSize(); i++) {
            BinBuilder bin = (BinBuilder) ar.get(i);
            if(bin != null) bin.save(os);
        }
    }


    // (inits)
    private void initPalette() {
        // A seventy-entry table, mostly zero, wrapped in a raw _BIN record and stored as a
        // configuration record.
        int defPal[] = new int[70];

        defPal[0x00] = 0x92;
        defPal[0x02] = 0x42;
        defPal[0x04] = 0x10;
        defPal[0x0a] = 0xff;
        defPal[0x0b] = 0xff;
        defPal[0x0c] = 0xff;
        defPal[0x0e] = 0xff;
        defPal[0x13] = 0xff;
        defPal[0x18] = 0xff;
        defPal[0x1a] = 0xff;
        defPal[0x1b] = 0xff;
        defPal[0x1e] = 0xff;
        defPal[0x20] = 0xff;
        defPal[0x23] = 0xff;
        defPal[0x24] = 0xff;
        defPal[0x26] = 0x80;
        defPal[0x2b] = 0x80;
        defPal[0x30] = 0x80;
        defPal[0x32] = 0x80;
        defPal[0x33] = 0x80;
        defPal[0x36] = 0x80;
        defPal[0x38] = 0x80;
        defPal[0x3b] = 0x80;
        defPal[0x3c] = 0x80;
        defPal[0x3e] = 0xc0;
        defPal[0x3f] = 0xc0;
        defPal[0x40] = 0xc0;
        defPal[0x42] = 0x80;
        defPal[0x43] = 0x80;
        defPal[0x44] = 0x80;

        _BIN palrec = new _BIN(defPal);
        addConfRecord(palrec);
    }

    /**
     * Appends without the duplicate check, so identical tables below each take their own slot.
     */
    private void addBinXfs(int[] vals) { xfs.add(new _BIN(vals).getBin()); }

    private void initXfs() {

        // todo: dodelat XF (bsolut), (hranice nad/pod), (barevne hranice), 

        int xf0[] = new int[16];
        // Twenty-one fixed XF tables fill indexes 0 to 20 in order. Several are byte-identical, so
        // an addXF call with matching bytes returns the lowest such index instead of appending.
        xf0[0x00] = 0x43;
        xf0[0x01] = 0x04;
        xf0[0x02] = 0x0c;
        xf0[0x06] = 0xf5;
        xf0[0x07] = 0xff;
        xf0[0x08] = 0x20;
        xf0[0x0b] = 0xce;
        addBinXfs(xf0);

        int xf1[] = new int[16];
        xf1[0x00] = 0x43;
        xf1[0x01] = 0x04;
        xf1[0x02] = 0x0c;
        xf1[0x04] = 0x01;
        xf1[0x06] = 0xf5;
        xf1[0x07] = 0xff;
        xf1[0x08] = 0x20;
        xf1[0x09] = 0xf4;
        xf1[0x0b] = 0xce;
        addBinXfs(xf1);

        int xf2[] = new int[16];
        xf2[0x00] = 0x43;
        xf2[0x01] = 0x04;
        xf2[0x02] = 0x0c;
        xf2[0x04] = 0x01;
        xf2[0x06] = 0xf5;
        xf2[0x07] = 0xff;
        xf2[0x08] = 0x20;
        xf2[0x09] = 0xf4;
        xf2[0x0b] = 0xce;
        addBinXfs(xf2);

        int xf3[] = new int[16];
        xf3[0x00] = 0x43;
        xf3[0x01] = 0x04;
        xf3[0x02] = 0x0c;
        xf3[0x04] = 0x02;
        xf3[0x06] = 0xf5;
        xf3[0x07] = 0xff;
        xf3[0x08] = 0x20;
        xf3[0x09] = 0xf4;
        xf3[0x0b] = 0xce;
        addBinXfs(xf3);

        int xf4[] = new int[16];
        xf4[0x00] = 0x43;
        xf4[0x01] = 0x04;
        xf4[0x02] = 0x0c;
        xf4[0x04] = 0x02;
        xf4[0x06] = 0xf5;
        xf4[0x07] = 0xff;
        xf4[0x08] = 0x20;
        xf4[0x09] = 0xf4;
        xf4[0x0b] = 0xce;
        addBinXfs(xf4);

        int xf5[] = new int[16];
        xf5[0x00] = 0x43;
        xf5[0x01] = 0x04;
        xf5[0x02] = 0x0c;
        xf5[0x06] = 0xf5;
        xf5[0x07] = 0xff;
        xf5[0x08] = 0x20;
        xf5[0x09] = 0xf4;
        xf5[0x0b] = 0xce;
        addBinXfs(xf5);

        int xf6[] = new int[16];
        xf6[0x00] = 0x43;
        xf6[0x01] = 0x04;
        xf6[0x02] = 0x0c;
        xf6[0x06] = 0xf5;
        xf6[0x07] = 0xff;
        xf6[0x08] = 0x20;
        xf6[0x09] = 0xf4;
        xf6[0x0b] = 0xce;
        addBinXfs(xf6);

        int xf7[] = new int[16];
        xf7[0x00] = 0x43;
        xf7[0x01] = 0x04;
        xf7[0x02] = 0x0c;
        xf7[0x06] = 0xf5;
        xf7[0x07] = 0xff;
        xf7[0x08] = 0x20;
        xf7[0x09] = 0xf4;
        xf7[0x0b] = 0xce;
        addBinXfs(xf7);

        int xf8[] = new int[16];
        xf8[0x00] = 0x43;
        xf8[0x01] = 0x04;
        xf8[0x02] = 0x0c;
        xf8[0x06] = 0xf5;
        xf8[0x07] = 0xff;
        xf8[0x08] = 0x20;
        xf8[0x09] = 0xf4;
        xf8[0x0b] = 0xce;
        addBinXfs(xf8);

        int xf9[] = new int[16];
        xf9[0x00] = 0x43;
        xf9[0x01] = 0x04;
        xf9[0x02] = 0x0c;
        xf9[0x06] = 0xf5;
        xf9[0x07] = 0xff;
        xf9[0x08] = 0x20;
        xf9[0x09] = 0xf4;
        xf9[0x0b] = 0xce;
        addBinXfs(xf9);

        int xf10[] = new int[16];
        xf10[0x00] = 0x43;
        xf10[0x01] = 0x04;
        xf10[0x02] = 0x0c;
        xf10[0x06] = 0xf5;
        xf10[0x07] = 0xff;
        xf10[0x08] = 0x20;
        xf10[0x09] = 0xf4;
        xf10[0x0b] = 0xce;
        addBinXfs(xf10);

        int xf11[] = new int[16];
        xf11[0x00] = 0x43;
        xf11[0x01] = 0x04;
        xf11[0x02] = 0x0c;
        xf11[0x06] = 0xf5;
        xf11[0x07] = 0xff;
        xf11[0x08] = 0x20;
        xf11[0x09] = 0xf4;
        xf11[0x0b] = 0xce;
        addBinXfs(xf11);

        int xf12[] = new int[16];
        xf12[0x00] = 0x43;
        xf12[0x01] = 0x04;
        xf12[0x02] = 0x0c;
        xf12[0x06] = 0xf5;
        xf12[0x07] = 0xff;
        xf12[0x08] = 0x20;
        xf12[0x09] = 0xf4;
        xf12[0x0b] = 0xce;
        addBinXfs(xf12);

        int xf13[] = new int[16];
        xf13[0x00] = 0x43;
        xf13[0x01] = 0x04;
        xf13[0x02] = 0x0c;
        xf13[0x06] = 0xf5;
        xf13[0x07] = 0xff;
        xf13[0x08] = 0x20;
        xf13[0x09] = 0xf4;
        xf13[0x0b] = 0xce;
        addBinXfs(xf13);

        int xf14[] = new int[16];
        xf14[0x00] = 0x43;
        xf14[0x01] = 0x04;
        xf14[0x02] = 0x0c;
        xf14[0x06] = 0xf5;
        xf14[0x07] = 0xff;
        xf14[0x08] = 0x20;
        xf14[0x09] = 0xf4;
        xf14[0x0b] = 0xce;
        addBinXfs(xf14);

        int xf15[] = new int[16];
        xf15[0x00] = 0x43;
        xf15[0x01] = 0x04;
        xf15[0x02] = 0x0c;
        xf15[0x06] = 0x01;
        xf15[0x08] = 0x20;
        xf15[0x0b] = 0xce;
        addBinXfs(xf15);

        int xf16[] = new int[16];
        xf16[0x00] = 0x43;
        xf16[0x01] = 0x04;
        xf16[0x02] = 0x0c;
        xf16[0x04] = 0x01;
        xf16[0x05] = 0x21;
        xf16[0x06] = 0xf5;
        xf16[0x07] = 0xff;
        xf16[0x08] = 0x20;
        xf16[0x09] = 0xf8;
        xf16[0x0b] = 0xce;
        addBinXfs(xf16);

        int xf17[] = new int[16];
        xf17[0x00] = 0x43;
        xf17[0x01] = 0x04;
        xf17[0x02] = 0x0c;
        xf17[0x04] = 0x01;
        xf17[0x05] = 0x1f;
        xf17[0x06] = 0xf5;
        xf17[0x07] = 0xff;
        xf17[0x08] = 0x20;
        xf17[0x09] = 0xf8;
        xf17[0x0b] = 0xce;
        addBinXfs(xf17);

        int xf18[] = new int[16];
        xf18[0x00] = 0x43;
        xf18[0x01] = 0x04;
        xf18[0x02] = 0x0c;
        xf18[0x04] = 0x01;
        xf18[0x05] = 0x20;
        xf18[0x06] = 0xf5;
        xf18[0x07] = 0xff;
        xf18[0x08] = 0x20;
        xf18[0x09] = 0xf8;
        xf18[0x0b] = 0xce;
        addBinXfs(xf18);

        int xf19[] = new int[16];
        xf19[0x00] = 0x43;
        xf19[0x01] = 0x04;
        xf19[0x02] = 0x0c;
        xf19[0x04] = 0x01;
        xf19[0x05] = 0x1e;
        xf19[0x06] = 0xf5;
        xf19[0x07] = 0xff;
        xf19[0x08] = 0x20;
        xf19[0x09] = 0xf8;
        xf19[0x0b] = 0xce;
        addBinXfs(xf19);

        int xf20[] = new int[16];
        xf20[0x00] = 0x43;
        xf20[0x01] = 0x04;
        xf20[0x02] = 0x0c;
        xf20[0x04] = 0x01;
        xf20[0x05] = 0x0d;
        xf20[0x06] = 0xf5;
        xf20[0x07] = 0xff;
        xf20[0x08] = 0x20;
        xf20[0x09] = 0xf8;
        xf20[0x0b] = 0xce;
        addBinXfs(xf20);

    }

    /**
     * Appends raw format bytes without the duplicate check that addFormat applies.
     */
    private void addBinFormat(int[] vals) { formats.add(new _BIN(vals).getBin()); }

    private void initFormats() {
	// General goes first and takes index 0. With distinct encodings the masks that follow take
	// indexes 1 to 10 in call order, so FORMAT_INT is 1 and FORMAT_DATE is 10. Masks not kept in a
	// field are still registered and written by save.
	addFormat("General");

	FORMAT_INT = addFormat("0");
	FORMAT_DOUBLE2 = addFormat("0.00");
	addFormat("#,##0");
	addFormat("#,##0.00");
	addFormat("#,");
	FORMAT_KILO = addFormat("#,#,#,#,#,#,");
	FORMAT_INT_SEP = addFormat("#,#,#,#,#,#");
	FORMAT_PERCENT1    = addFormat("0.0%");
	FORMAT_MONEY   = addFormat("#,#,#,#,#,#,#,##0.00");
	FORMAT_DATE = addFormat("yyyy-mm-dd");
    }
}
