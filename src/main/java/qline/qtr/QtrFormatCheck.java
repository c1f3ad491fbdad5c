/*
 * Detects whether a file is a QTR export and how it is stored: gzip or not, Unicode or plain text,
 * old or new format, and which data version it carries. openQtrReader then opens the matching
 * reader and wraps it in one conversion reader per version step up to the program version. Those
 * steps and the program version are parsed from data_versions.cfg. Static helpers read only the
 * program version or open writers for new files.
 */
package qline.qtr;

import qline.basics.HashTable;
import qline.config.BasicTokenizer;
import qline.config.DefineTokenizer;
import qline.config.SyntaxErrorException;
import qline.config.Tokenizer;
import qline.io.BufferedInputStream;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.FileOutputStream;
import qline.io.GZIPInputStream;
import qline.io.GZIPOutputStream;
import qline.io.IOException;
import qline.io.InputStream;
import qline.io.InputStreamReader;
import qline.io.InputStreamUnicodeReader;
import qline.io.OutputStream;
import qline.io.OutputStreamUnicodeWriter;
import qline.io.OutputStreamWriter;
import qline.io.Reader;
import qline.io.Writer;

public class QtrFormatCheck
{
    private String fileName;
    private boolean isQtr;
    private boolean compressed;
    private boolean unicode;
    private boolean oldFormat;
    private static final String CONVERSIONS_CFG_FILE="data_versions.cfg";
    /**
     * The value -1 remains for old-format or non-QTR files, because only a new-format header sets
     * it.
     */
    private long versionNo=-1;

    private EnvironmentInfo eInfo;

    private long programVersion;
    private HashTable conversions;

    public QtrFormatCheck(String fileName)
    {
        this.fileName = fileName;
        conversions = new HashTable();
        // If the config file cannot be opened the program version is 1 and no conversions are
        // loaded.
        programVersion = readConversions(conversions);
        runCheck(fileName);
    }

    public void setEnvironmentInfo(EnvironmentInfo eInfo)
    {
        this.eInfo = eInfo;
    }


    /**
     * Returns null for a non-QTR file. Otherwise it rebuilds the stream stack that runCheck
     * detected: buffer, optional gzip, and a Unicode or plain reader.
     */
    public QtrReader openQtrReader()
    {
        if(!isQtr)
            return null;

        InputStream in = new FileInputStream(fileName);
        in = new BufferedInputStream(in);

        if(compressed)
            in = new GZIPInputStream(in);

        Reader re=null;
        if(unicode)
            re = new InputStreamUnicodeReader(in);
        else
            re = new InputStreamReader(in);

        Tokenizer t = new DefineTokenizer (new BasicTokenizer(re));
        QtrReader qtr=null;

        if(oldFormat)
            qtr = new OldQtrReader(t);
        else
            qtr = new BasicQtrReader(t);

        // chain a conversion reader for each version step up to the program version
        long stepVer=versionNo;
        // With versionNo 2 and programVersion 4, steps V3 and V4 are looked up. Each one found
        // wraps the previous reader, so V3 runs innermost. An old-format file starting at -1 also
        // looks up V0 upward. Missing steps are skipped.
        while(stepVer<programVersion)
        {
            stepVer=stepVer+1;
            ConversionQtrBodyData conv = getConversionStep(stepVer);
            if(conv != null)
            {
                QtrConversionReader qtrConv=new QtrConversionReader(qtr,conv);
                qtrConv.setEnvironmentInfo(eInfo);
                qtr=qtrConv;
            }
        }

        return qtr;
    }

    private void runCheck(String fileName)
    {
        compressed = isGzip(fileName);
        runQtrCheck(fileName);
    }

    private boolean isGzip(String fileName)
    {
        InputStream in = new FileInputStream(fileName);
        // The first three bytes are compared with the gzip magic bytes and the deflate method
        // byte. The && chain stops reading at the first mismatch.
        boolean result = in.read() == 0x1f && in.read() == 0x8b && in.read() == 0x08;
        in.dispose();

        return result;
    }

    /**
     * First it tries a Unicode reader, and a SyntaxErrorException from the tokenizer makes it fall
     * back to a plain reader. If Unicode opens but the first token is not EXPORT or FILE_START,
     * the file is reopened as plain text before the final check.
     */
    private void runQtrCheck(String fileName)
    {
        unicode = false;
        isQtr=false;
        Tokenizer t=null;
        InputStream in = new FileInputStream(fileName);

        if(compressed)
            in = new GZIPInputStream(in);
        
        Reader re=null;
        try
        {
            re=new InputStreamUnicodeReader(in);
            t = new BasicTokenizer(re);
            unicode = true;
        }
        catch (SyntaxErrorException se)
        {
            se.printStackTrace();
            try{if(in != null) in.dispose();} catch (Throwable lockEx) {}
        }


        System.out.println("Unicode:"+unicode);
        System.out.println("Compressed:"+compressed);

        // if no unicode open again with reader
        if(!unicode)
        {
            try
            {
                in = new FileInputStream(fileName);
                if(compressed)
                    in = new GZIPInputStream(in);

                re=new InputStreamReader(in);
                t = new BasicTokenizer(re);
            }
            catch (SyntaxErrorException se)
            {
                se.printStackTrace();
                try{if(in != null) in.dispose();} catch (Throwable lockEx) {}
                return;
            }
        }
        else
        {
            // Token type 8 is what the final check also requires before it reads the identifier as
            // a header keyword.
            if(t.getType() == 8)
            {
                String s = (String) t.getValue();
                isQtr = s.equals("EXPORT") || s.equals("FILE_START");
                System.out.println("No qtr!!!:"+isQtr);

                if(!isQtr)
                {
                    // not unicode format change
                    t.dispose();
                    try
                    {
                        unicode=false;
                        in = new FileInputStream(fileName);
                        if(compressed)
                            in = new GZIPInputStream(in);

                        re=new InputStreamReader(in);
                        t = new BasicTokenizer(re);
                    }
                    catch (SyntaxErrorException se)
                    {
                        se.printStackTrace();
                        try{if(in != null) in.dispose();} catch (Throwable lockEx) {}
                        return;
                    }

                }
            }
        }

        if(t.getType() == 8)
        {
            System.out.println("IsIdent!");
            String s = (String)t.getValue();
            isQtr = s.equals("EXPORT") || s.equals("FILE_START");
            // EXPORT marks the old format, which has no version header, so versionNo is read only
            // for FILE_START files.
            oldFormat = s.equals("EXPORT");
            if(isQtr && !oldFormat)
            {
                QtrReader qr = new BasicQtrReader(t);
                qr.nextCommand();
                QtrCommandData command = qr.getCommand();
                // A FILE_START header without a VERSION option counts as version 0.
                versionNo = command.getIntOption("VERSION",0);
                qr.dispose();
                // The reader has already disposed the tokenizer, so t is cleared to avoid a second
                // dispose below.
                t=null;
            }
        }

        if(t != null)
            t.dispose();
    }

    private ConversionQtrBodyData getConversionStep(long progVer )
    {
        return (ConversionQtrBodyData)conversions.get("V"+progVer);
    }

    public static long readProgramVersion()
    {
        return readConversions(null);
    }

    /**
     * Parses VERSIONNO, then a VERSIONS block of entries like VER_7, each holding a conversion
     * body; VER_7 is stored under key V7. When conversions is null it stops after the version
     * number.
     */
    private static long readConversions(HashTable conversions)
    {
        long programVersion=1;
        InputStream in = null;

        try
        {
            in = new BufferedInputStream(new FileInputStream(CONVERSIONS_CFG_FILE));
        }
        catch (IOException e)
        {
            return programVersion;
        }

        Tokenizer t = new DefineTokenizer(new BasicTokenizer(new InputStreamReader(in)));

        t.testIdent("VERSIONNO");
        t.test(4);
        programVersion = t.testLong();

        if(conversions == null)
        {
            t.dispose();
            return programVersion;
        }

        t.testIdent("VERSIONS");
        t.test(4);

        t.test(2);
        while(t.getType() != 3)
        {
            String vers = t.testIdent();

            if(!vers.startsWith("VER_"))
                t.syntaxError("VER_XXX string expected where XXX is the number of dest. version");

            vers = vers.substring( ("VER_").length() , vers.length());

            long ver=-1;

            try
            {
                // A suffix that does not parse as a number, such as VER_X, is reported as a syntax
                // error on the tokenizer.
                ver = new Long(vers).longValue();
            }
            catch (Exception e)
            {
                t.syntaxError("VER_XXX string expected where XXX is the number of dest. version - XXX not a version number!!!");
            }

            t.test(4);
            t.test(2);

            ConversionQtrBodyData conv = new ConversionQtrBodyData(t);

            t.test(3);

            conversions.put("V"+ver,conv);
        }

        t.test(3);
        t.dispose();
        
        return programVersion;
    }

    /**
     * Creates the parent directories, then stacks a buffer, optional gzip and a Unicode or plain
     * writer, matching what openQtrReader expects to read back.
     */
    public static QtrWriter openQtrWriter(String filename, boolean compress, boolean unicode)
    {
        File f = new File(filename);
            if(f.hasParent())
            {
                f = f.getParent();
                f.mkdirs();
            }

        OutputStream out = new BufferedOutputStream(new FileOutputStream(filename,false));

        if(compress)
            out = new GZIPOutputStream(out);

        Writer wri=null;

        if(unicode)
            wri=new OutputStreamUnicodeWriter(out);
        else
            wri = new OutputStreamWriter(out);

        return new BasicQtrWriter(wri);
    }

    /**
     * The XML writer is never compressed and always uses the plain writer.
     */
    public static QtrWriter openQtrXMLWriter(String filename)
    {
        File f = new File(filename);
            if(f.hasParent())
            {
                f = f.getParent();
                f.mkdirs();
            }

        OutputStream out = new BufferedOutputStream(new FileOutputStream(filename,false));

        Writer wri=null;

        wri = new OutputStreamWriter(out);

        return new XMLQtrWriter(wri);
    }
}
