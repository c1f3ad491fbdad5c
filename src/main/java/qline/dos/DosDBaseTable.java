/*
 * Imports fixed-length records from a DOS data file into a table. It is driven by two inputs: an
 * import configuration record loaded through Config, and a DOS text description file. That file
 * holds base blocks, whose header line starts with '&', and record layout blocks, whose header
 * line starts with '@'. The call order matters. The constructor resolves the description file.
 * getStructureBazRec then fills baz and rec, and sets recSize, by searching the file and reading
 * on from where the search stopped. copyAllToSEPTable must run after that: it maps each data
 * record to a new table record and adds or modifies it.
 */
package qline.dos;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalList;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.config.BaseTabDefBlock;
import qline.config.Config;
import qline.database.BaseAbortException;
import qline.database.Table;
import qline.io.ByteToCharConverter;
import qline.io.EOFException;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.IOException;
import qline.io.InputStream;
import qline.scm.ModalParent;
import qline.config.ConfigTableFieldTYPE;

/**
 * The cfgIn stream is shared: findStructure leaves it just past a header line, and readBaz or
 * readRec continue from that position.
 */
public class DosDBaseTable implements Runnable
    {
    private ModalParent mp;
    /**
     * Base block settings: KO, BAZ_PATH, BAZ_FILE_NAME, REC_KO and BAZ_OFFSET.
     */
    private Record baz = new Record();
    /**
     * Record layout: KO, FIELDS_NO, SIZE (equal to recSize) and FIELDS, a list of PoleRecordu.
     */
    private Record rec = new Record();
    /**
     * Import configuration record; its sub-record named by ko supplies Fields and UnicOrder.
     */
    private ReadOnlyRecord impRec = new Record();
    /**
     * Entries from the import configuration mapping layout abbreviations (FieldAkr) to target
     * fields (SEPFieldId), with optional Size and NewValue.
     */
    private FinalArray cfgRecArray = null;
    private String cfgPath = null;
    private String cfgFileName = null;
    private File cfgF = null;
    private DosTextInputStream cfgIn = null;
    private InputStream dbin = null;
    private String ko;
    /**
     * Sum of all field sizes. Each record in the data file takes recSize + 5 bytes, because a
     * 5-byte header comes first.
     */
    private int recSize=0;
    private Table t;
    private BaseTabDefBlock baseTabBlock;
    /**
     * Cleared by the main loop when a check fails or the user cancels; the loop stops once it is
     * false.
     */
    private boolean ok=true;
    private SimpleProgressBar pr;

    /**
     * In the description file, the first character of a line selects its meaning. Some constants
     * share '@' because each is read in a different context: a block header, a line inside a base
     * block, and so on.
     */
    public static final char DOS_BAZ_ID = '&';
    public static final char DOS_REC_ID = '@';
    public static final char DOS_BAZ_FILE_NAME_ID = '#';
    public static final char DOS_BAZ_FILE_EXEPATH_ID = '*';
    public static final char DOS_BAZ_FILE_MAKEPATH_ID = '!';
    public static final char DOS_BAZ_FILE_PATH_ID = '\\';
    public static final char DOS_BAZ_RECKO_ID = '@';
    public static final char DOS_BAZ_OFFSET_ID = '+';
    public static final char DOS_BAZ_INDEXES_ID = '~';
    public static final char DOS_BAZ_INDEXSHOW_ID = '@';
    public static final char DOS_BAZ_INDEXHIDE_ID = '#';

    /**
     * readRec skips layout lines that start with this character.
     */
    public static final char DOS_COMMENT_BEGIN = '{';
    public static final char DOS_COMMENT_END = '}';

    /**
     * Create DosDBaseTable
     * @param mp modal parent for progress bars
     * @param cfgFName name of import configuration file
     */
    public DosDBaseTable(ModalParent mp, String cfgFName)
        {
        // The configuration file name must be non-empty; otherwise the constructor throws.
        this.mp = mp;
        if(cfgFName == null || cfgFName.equals("")) throw new DosDBaseTableException("Niewłaściwa nazwa pliku z opisem sposobu importu");
        loadImportCfgRecord(cfgFName);
        cfgPath = impRec.getString("DOSCfgPath");
        if(cfgPath == null) throw new DosDBaseTableException("Brak parametru 'DOSCfgPath' w opisie importu");
        cfgFileName = impRec.getString("DOSCfgFile");
        if(cfgFileName == null || cfgFileName.equals("")) throw new DosDBaseTableException("Brak parametru 'DOSCfgFile' w opisie importu");
        // cfgPath is joined directly to the file name, so it must already end with a path
        // separator.
        cfgF = new File(cfgPath + cfgFileName);
        }
    /**
     * Create DosDBaseTable
     * @param mp modal parent for progress bars
     * @param ko defines description shape for import
     * @param cfgFName name of import configuration file
     */
    public DosDBaseTable(ModalParent mp, String ko, String cfgFName)
        {
        this(mp, cfgFName);
        getStructureBazRec(ko);
        }
    /**
     * Get stucture based on import configuration file and structure id
     * @param ko defines description shape for import
     */
    public void getStructureBazRec(String ko)
        {
        // Fills cfgRecArray first, then baz (which supplies REC_KO), then rec from the layout that
        // REC_KO names. It throws if any of these is missing.
        this.ko = ko;
        ReadOnlyRecord r = impRec.getRecord(ko);
        if(r == null) throw new DosDBaseTableException("Brak recordu o identyfikatorze '" + ko + "' w opisie importu");
        cfgRecArray = r.getFinalArray("Fields");
        if(cfgRecArray == null) throw new DosDBaseTableException("Brak tablicy 'Fields' w opisie importu");
        if(cfgPath != null && cfgFileName != null)
            {
            baz.put("KO", ko);
            getStructureBaz(ko);
            // The base block's '@' line names the record layout block to load next.
            rec.put("KO", baz.get("REC_KO"));
            getStructureRec(rec.getString("KO"));
            }
        }
    /**
     * Get baz structure based on import configuration file and structure id
     * @param ko defines description shape for import
     */
    public void getStructureBaz(String ko)
        {
        if(ko == null) return;
        if(!findStructure(DOS_BAZ_ID, ko))
            {
            throw new DosDBaseTableException("W pliku '" + cfgPath + cfgFileName + "' nie znaleziono struktury '" + ko + "'");
            }
        readBaz();
        }
    /**
     * Get rec structure based on import configuration file and structure id
     * @param ko defines description shape for import
     */
    public void getStructureRec(String ko)
        {
        if(ko == null) return;
        if(!findStructure(DOS_REC_ID, ko))
            {
            throw new DosDBaseTableException("W pliku '" + cfgPath + cfgFileName + "' nie znaleziono struktury '" + ko + "'");
            }
        readRec();
        }
    
    private String fko;
    private char typId;
    private boolean finded;
    SimpleProgressBar rpr;

    /**
     * Each call opens a new stream, so every search starts from the top of the file. Each loop
     * pass reads the marker character, then the rest of the line. The progress bar counts one for
     * the marker plus the line length, which excludes line terminators. On a match the loop breaks
     * with cfgIn positioned on the line after the header. If nothing matches, the loop ends at end
     * of file.
     */
    public void _run_findStructure()
        {
        cfgIn = new DosTextInputStream(cfgF.openInputStream());
        while(true)
            {
            int ch = cfgIn.read();
            rpr.inc();
            if(ch == -1) break;
            String line = cfgIn.readLine();
            rpr.set(rpr.getCurrent() + line.length());
            if((char)ch == typId)
                {
                // A header matches when word 1 of the text after the marker, split on spaces,
                // equals fko.
                line = (new StringUtil(line)).getWord0(1, ' ');
                if(line.equals(fko)) { finded = true; break; }
                }
            }
        }

    /**
     * Runs the scan synchronously between the progress bar's run and stop. The result is read back
     * from the finded field.
     */
    private boolean findStructure(char typId, String ko)
        {
        rpr = new SimpleProgressBar(mp, "Znajdowanie struktur", cfgF.getLength(), false);
        finded = false;
        this.typId = typId;
        fko = ko;
        rpr.run();
        _run_findStructure();
        rpr.stop();
        return finded;
        }

    /**
     * Reads lines until the next '&' line or end of file. That '&' character is consumed. BAZ_PATH
     * defaults to cfgPath unless a path line overrides it.
     */
    private void readBaz()
        {
        char ch; String line;
        baz.put("BAZ_PATH", cfgPath);
        while(true)
            {
            int c = cfgIn.read();
            if(c == -1) return;
            ch = (char) c;
            if(ch == DOS_BAZ_ID) break;
            line = cfgIn.readLine();
            line = (new StringUtil(line)).rightTrim();
            switch(ch)
                {
                case DOS_BAZ_FILE_NAME_ID:
                    // A leading '*' on the file name line is dropped before word 1 is taken.
                    if(line.charAt(0) == DOS_BAZ_FILE_EXEPATH_ID)
                        {
                        line = (new StringUtil(line.substring(1))).getWord0(1, ' ');
                        }
                    else line = (new StringUtil(line.substring(0))).getWord0(1, ' ');
                    baz.put("BAZ_FILE_NAME", line);
                    break;
                case DOS_BAZ_RECKO_ID:
                    baz.put("REC_KO", line);
                    break;
                case DOS_BAZ_OFFSET_ID:
                    // A text that is not a number gives 0.
                    baz.put("BAZ_OFFSET", Basic.valueLong(line, 0));
                    break;
                case DOS_BAZ_FILE_PATH_ID:
                    // A path starting with '*' or "*!" is taken relative to cfgPath; any other
                    // path is used as written. Example: with cfgPath "base/" and the line
                    // "*!sub/", BAZ_PATH becomes "base/sub/".
                    if(line.charAt(0) == DOS_BAZ_FILE_EXEPATH_ID)
                        {
                        if(line.charAt(1) == DOS_BAZ_FILE_MAKEPATH_ID)
                            {
                            baz.put("BAZ_PATH", cfgPath + line.substring(2));
                            }
                        else baz.put("BAZ_PATH", cfgPath + line.substring(1));
                        }
                    else baz.put("BAZ_PATH", line.substring(0));
                    break;
                default:
                    break;
                }
            }
        }

    /**
     * One field of a data record. type is the marker character of its layout line. startInd and
     * size locate the field within the record text after the 5-byte header. akr is the
     * one-character abbreviation that configuration FieldAkr strings refer to. min and max are the
     * texts that type 'L' compares against.
     */
    private class PoleRecordu
        {
        public char type;
        public int startInd;
        public int size;
        public char akr;
        public String name;
        public String min;
        public String max;
        public PoleRecordu()
            {
            }
        public PoleRecordu(char type, int startInd, int size, char akr, String name, String min, String max)
            {
            this.startInd = startInd;
            this.type = type;
            this.size = size;
            this.akr = akr;
            this.name = name;
            this.min = min;
            this.max = max;
            }
        }
    /**
     * Reads layout lines until the next '@' line or end of file. Fields are placed back to back in
     * the order of their lines.
     */
    private void readRec()
        {
        char ch; String line; 
        FinalList list = FinalList.ZERO;
        int counter = 0;
        recSize = 0;
        while(true)
            {
            int c = cfgIn.read();
            if(c == -1) break;
            ch = (char) c;
            if(ch == DOS_REC_ID) break;
            line = cfgIn.readLine();
            // The marker is put back on the line, so word 1 starts with it. Multiple spaces are
            // then collapsed so that splitting on a single space gives stable word positions.
            line = ch + (new StringUtil(line)).rightTrim();
            line = (new StringUtil(line)).withOutMultSpaces();
            if(ch != DOS_COMMENT_BEGIN)
                {
                StringUtil s = new StringUtil(line);
                String size = s.getWord0(2, ' ');
                String type = s.getWord0(1, ' ');
                // akr is taken from the text after '*', name from the text after '#', and min and
                // max from the first two words after '!'.
                String akr = s.getWord0(2, '*');
                String name = s.getWord0(2, '#');
                StringUtil ss = new StringUtil(s.getWord0(2, '!'));
                String min = ss.getWord0(1, ' ');
                String max = ss.getWord0(2, ' ');
                int x;
                while((x = min.indexOf("\032")) >= 0) min = min.substring(0, x) + ' ' + min.substring(x + 1); 
                while((x = max.indexOf("\032")) >= 0) max = max.substring(0, x) + ' ' + max.substring(x + 1); 
                int sizei = (int) Basic.valueLong(size, 0);
                // A 'z' field always takes 4 bytes, whatever size its line gives.
                if(type.charAt(0) == 'z')  sizei = 4;
                PoleRecordu pole = new PoleRecordu(ch, recSize, sizei, akr.charAt(0), name, min, max);
                // Offsets accumulate. Example: sizes 10, 4 ('z') and 8 give startInd values 0, 10
                // and 14, and recSize 22.
                recSize += sizei;
                ++counter;
                // Each new field is prepended to the list.
                list = new FinalList(pole, list);
                }
            }
        rec.put("FIELDS_NO", counter);
        rec.put("SIZE", recSize);
        rec.put("FIELDS", list);
        }
    /**
     * Return definition of basa record
     * @return 
     */
    public ReadOnlyRecord getBaz()
        {
        // Returns the same instance that the getStructure calls fill; it is not a snapshot.
        return baz;
        }
    /**
     * Return definition of record
     * @return 
     */
    public ReadOnlyRecord getRec()
        {
        return rec;
        }
    private void loadImportCfgRecord(String fileName)
        {
        if(fileName != null) impRec = (ReadOnlyRecord) Config.read(fileName);
        }
    /**
     * On an IOException, dbin is set to null and the method throws.
     */
    private void openDBFile()
        {
        String path = baz.getString("BAZ_PATH");
        String name = baz.getString("BAZ_FILE_NAME");
        try
            {
            dbin = new FileInputStream(path + name);
            }
        catch(IOException e)
            {
            dbin = null;
            throw new DosDBaseTableException("Pliku '" + path + name + "' nie nie został otwarty");
            }
        }
    /**
     * Reads one whole record, header included. End of file yields null, which ends the import
     * loop.
     */
    private byte[] readDBRecord()
        {
        byte r[] = new byte[recSize+5];
        try
            {
            dbin.readFully(r);
            }
        catch(EOFException e) {return null;}
        return r;
        }
    /**
     * Only records whose first four header bytes are all zero are imported; run skips the others.
     */
    private boolean isDBRecordOK(byte nf[])
        {
        if(nf[0] == 0 && nf[1] == 0 && nf[2] == 0 && nf[3] == 0) return true;
        return false;
        }
    private PoleRecordu FindField(char akr, FinalList list)
        {
        PoleRecordu p;
        // Returns the first field with a matching akr, scanning from the last index down, or null
        // if none matches.
        for(int i = list.getLength()-1; i >= 0; --i)
            {
            p = (PoleRecordu) list.getValue(i);
            if(p.akr == akr) return p;
            }
        return null;
        }
    private String gprc(PoleRecordu p, String sRecS)  // text of the field within the record string
        {
        // Field offsets assume the text has one character per byte and no header.
        if(p != null) return sRecS.substring(p.startInd, p.startInd+p.size);
        else return "";
        }
    /**
     * Builds one table record from one decoded data record by walking every configuration entry. A
     * NewValue entry stores its constant and reads no file text. Otherwise the texts of all fields
     * named by the FieldAkr characters are concatenated, and the first character's field decides
     * the conversion. Example: FieldAkr "ab", with 'a' holding "123" and 'b' holding "45", gives
     * "12345". If the concatenation is empty, nothing is stored.
     */
    private Record makeRecordOnDB(Record r, String sRecS, FinalList list)
        {
        int size = cfgRecArray.getSize();
        for(int i = 0; i < size; ++i)
            {
            PoleRecordu p;
            FinalRecord rr = cfgRecArray.getFinalRecord(i);
            String akr = rr.getString("FieldAkr");
            String fieldId = rr.getString("SEPFieldId");
            int newSize = rr.getInt("Size", -1);
            Object newvalue = rr.get("NewValue", null);
            if(newvalue == null)
                {
                String a = "";
                for(int j=0; j < akr.length(); ++j)
                    {
                    p = FindField(akr.charAt(j), list);
                    if(p != null) a += gprc(p, sRecS);
                    }
                if(a.length() != 0)
                    {
                    p = FindField(akr.charAt(0), list);
                    // Without a configured Size, the whole concatenated text is kept.
                    if(newSize < 0) newSize = a.length();
                    switch(p.type)
                        {
                        case 'A':
                        case 'a':
                        case 'I':
                        case 'i':
                            // Integer types need a target field of type code TYPE_INT; otherwise the
                            // import stops with a type mismatch.
                            if(baseTabBlock.getFieldType(fieldId) == ConfigTableFieldTYPE.TYPE_INT) r.put(fieldId, Basic.valueLong(a.trim(), 0));
                            else throw new DosDBaseTableException("Niezgodność typów: Wartość typu '"+p.type+"' próbowano wpisać w pole 'string' ");
                            break;
                        case 'L' : case 'l' :
                            // A logical value becomes 0 when the text equals min and 1 when it
                            // equals max. Any other text stores nothing.
                            if(a.equals(p.min))
                                {
                                r.put(fieldId, 0);
                                }
                            else if(a.equals(p.max)) r.put(fieldId, 1);
                            break;
                        case 'M' : case 'm' :
                            {
                            // drop the decimal separators, the value is in hundredths
                            String s = "";
                            // Example: "12,34" becomes "1234", which gives 1234, and 12.34 is
                            // stored. A text that is blank after stripping leaves the field unset.
                            for(int j=a.length()-1; j >= 0; --j)
                                {
                                if(a.charAt(j) != '.' && a.charAt(j) != ',') s = a.charAt(j) + s;
                                }
                            double nVal = 0.0;
                            if(!s.trim().equals(""))
                                {
                                nVal = (new Double(s)).doubleValue();
                                // A target field whose type code is not TYPE_DOUBLE stops the
                                // import with a type mismatch.
                                if(baseTabBlock.getFieldType(fieldId) == ConfigTableFieldTYPE.TYPE_DOUBLE) r.put(fieldId, nVal/100.0);
                                else throw new DosDBaseTableException("Niezgodność typów: Wartość typu '"+p.type+"' próbowano wpisać w pole 'string' ");
                                }
                            }
                            break;
                        case 'R' : case 'r' :
                            // Parsed by Basic.valueDouble with default 0; the target must be
                            // TYPE_DOUBLE.
                            if(baseTabBlock.getFieldType(fieldId) == ConfigTableFieldTYPE.TYPE_DOUBLE) r.put(fieldId, Basic.valueDouble(a.trim(), 0));
                            else throw new DosDBaseTableException("Niezgodność typów: Wartość typu '"+p.type+"' próbowano wpisać w pole 'string' ");
                            break;
                        case 'D' : case 'd' :
                            // Date and time values are added to whatever the target already holds.
                            // This lets separate date and time entries that share a SEPFieldId add
                            // up.
                            if(!a.trim().equals(""))
                                {
                                Date d = new Date(a, "YYYY.MM.DD");
                                long l = r.getLong(fieldId, 0);
                                r.put(fieldId, l + d.getDayNumber());
                                }
                            break;
                        case 'T' : case 't' :
                            if(!a.trim().equals(""))
                                {
                                Time t = new Time(a, "hh:mm:ss");
                                long l = r.getLong(fieldId, 0);
                                r.put(fieldId, l + t.getMillisec());
                                }
                            break;
                        case 'Z' : case 'z' : case 'O' : case 'o' :
                            break;
                        default :
                            // Text entries that share a target are appended to the text already
                            // stored there.
                            String s = r.getString(fieldId, null);
                            if(s != null && !s.equals("")) a = s + a;
                            a = (new StringUtil(a)).rightTrim();
                            String tmp = a;
                            // NUL bytes are turned into spaces, so the trailing padding they form
                            // is cut by the right trim.
                            tmp = tmp.replace((char)0x0, (char)0x20);
                            a = tmp;
                            a = (new StringUtil(a)).rightTrim();
                            if(baseTabBlock.getFieldType(fieldId) == ConfigTableFieldTYPE.TYPE_STRING)
                                {
                                // Type TYPE_STRING fields are cut to newSize. Text still longer than the
                                // table field is reported but stored anyway.
                                tmp = a.substring(0, a.length() < newSize ? a.length() : newSize);
                                if(baseTabBlock.getFieldLen(fieldId) < tmp.length()) Basic.error("Bad field Length for field:" + fieldId + "   value:" + tmp);   
                                }
                            else tmp = tmp.trim();
                            try
                                {
                                // The table definition converts the text to the target field's
                                // type.
                                r.put(fieldId, baseTabBlock.getTabDefinitionBlock().parseString(fieldId, tmp));
                                }
                            catch(NullPointerException e)
                                {
                                // The field and its value are logged before the exception is
                                // rethrown.
                                System.out.println("Error on field:" + fieldId + " val:" + tmp);
                                throw e;
                                }
                            break;
                        }
                    }
                }
            else r.put(fieldId, newvalue);
            }
        return r;
        }

    /**
     * The main import method
     * @param t target table
     * @param tableId id of the target table definition
     * @return true if OK
     */
    public boolean copyAllToSEPTable(Table t, String tableId)
        {
        this.t = t;
        // Requires getStructureBazRec to have run, because baz and recSize must already be filled.
        baseTabBlock = Application.app.getConfigHolder().getBaseTableHolder().getTableBlock(tableId);
        File f = new File(baz.getString("BAZ_PATH") + baz.getString("BAZ_FILE_NAME"));
        // The bar total is the number of records. Example: a 2700-byte file with recSize 22 gives
        // 2700/27, which is 100 steps.
        pr = new SimpleProgressBar(mp, "Import spisu " + baz.getString("KO"), f.getLength()/(recSize + 5), true);
        pr.run();
        run();
        pr.stop();
        // run catches its own errors, so the result reflects only whether the user cancelled.
        return !pr.isCanceled();
        }
    /**
     * The main import loop
     */
    public void run()
        {
        try
            {
            if(impRec == null) ok = false;
            if(baz.getString("KO") == null) ok = false;
            System.out.println("Baz=" + baz);
            if(rec.getString("KO") == null) ok = false;
            System.out.println("Rec=" + rec);
            openDBFile();
            if(dbin == null) ok = false;
            rec.getInt("FIELDS_NO");
            FinalList list = (FinalList) rec.get("FIELDS");
            String unicOrderFieldID = null;
            // When UnicOrder names a FieldAkr, the table is ordered by that entry's SEPFieldId.
            // Each imported record then updates a matching row instead of always being added.
            String unicOrder = impRec.getRecord(ko).getString("UnicOrder"); 
            if(unicOrder != null && !unicOrder.equals(""))
                {
                for(int k = cfgRecArray.getSize()-1; k >= 0; --k)
                    {
                    if(cfgRecArray.getRecord(k).getString("FieldAkr").equals(unicOrder))
                        {
                        unicOrderFieldID = cfgRecArray.getRecord(k).getString("SEPFieldId");
                        Array a = new Array();
                        a.add(unicOrderFieldID);
                        t.setOrder(a);
                        break;
                        }
                    }
                }
            byte[] recS = null;
            do
                {
                recS = readDBRecord();
                if(recS != null)
                    {
                    pr.inc();
                        if(isDBRecordOK(recS))
                            {
                            String sRecS;
                            // Records are decoded with the MAZOVIA byte-to-character converter,
                            // and then the 5 header characters are dropped.
                            ByteToCharConverter b2c = ByteToCharConverter.MAZOVIA;
                            sRecS = b2c.getString(recS);
                            sRecS = sRecS.substring(5);
                            Record r = t.newRecord();
                            r = makeRecordOnDB(r, sRecS, list);
                            try
                                {
                                if(unicOrderFieldID != null)
                                    {
                                    // A successful search is checked again by comparing the key
                                    // values. The record is modified only on an exact match;
                                    // otherwise it is added.
                                    if(t.search(r))
                                        {
                                        FinalRecord rob = t.get();
                                        if(rob.get(unicOrderFieldID).equals(r.get(unicOrderFieldID))) t.modify(r);
                                        else t.add(r);
                                        }
                                    else t.add(r);
                                    }
                                else t.add(r);
                                }
                            catch(BaseAbortException e)
                                {
                                e.printStackTrace();
                                // The data text and the built record are put into the message. The
                                // outer catch below handles this exception.
                                throw new DosDBaseTableException("Nieudana operacja dodania rekodu. Prawdopodobnie zdublowane pole unikalne\nDOSRecord=" + sRecS + "jrecord:" + r);
                                }
                            }
                    }
                // Cancellation is checked after every record. The loop ends at end of file or once
                // ok is false.
                ok &= !pr.isCanceled();
                }
            while(recS != null && ok);
            }
        catch(Throwable e)
            {
            e.printStackTrace();
            Basic.error("SRUUUUUUUUUUUUUUUU!");
            }
        finally
            {
            // The data file stream is released whether the loop finishes or fails.
            if(dbin != null) dbin.dispose();
            }
        }
    }
