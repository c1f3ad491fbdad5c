/*
 * Writes database tables into a QTR export or backup file, optionally gzip-compressed and in a
 * Unicode or plain writer. The file, its writer, the log and the transaction are set up by
 * openExporter and released by closeExporter, and exportTable runs between them using that shared
 * state. doExport takes table records with range and option columns from the config. doBackup
 * picks tables from the backup mode and tells the import to delete all existing rows first.
 */
package qline.qtr;

import qline.application.Application;
import qline.application.SimpleProgressBar;
import qline.backup.BackupParam;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.config.BaseTabDefBlock;
import qline.config.BaseTableHolder;
import qline.config.Config;
import qline.database.BaseNode;
import qline.database.BufferedTable;
import qline.database.Selection;
import qline.database.SelectionReadOnlyTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.FileOutputStream;
import qline.io.FileUtil;
import qline.io.GZIPOutputStream;
import qline.io.OutputStream;
import qline.io.OutputStreamUnicodeWriter;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.qwindows.MessageWindow;
import qline.scm.ModalParent;
import qline.scm.Point;

public class QtrExporter
{

    public static final String BACKUP_LOG = "logs\\last_backup.log";
    public static final String BACKUP_LOGS = "logs\\back_imp.log";

    public static final String SELMODE_ALL = "ALL";
    public static final String SELMODE_SEL = "SELECTED";

    public static final String COLUMN_BASE = "TABLE";
    public static final String COLUMN_RANGE = "RANGE";
    public static final String COLUMN_OPTION = "IMPORT_OPTION";

    public static final String BACKUP_MODE_SKIP="SKIP";
    public static final String BACKUP_MODE_SPECIFIED="SPECIFIED";

    /**
     * In doExport each entry is a record with TABLE, RANGE and IMPORT_OPTION columns. In doBackup
     * it is read as plain table names: the list to back up in SPECIFIED mode, otherwise the tables
     * to leave out.
     */
    private ReadOnlyArray params;
    private String filename;
    private String desc;
    private String backupMode;
    private boolean compress;
    private boolean unicode;

    private Transaction tr;
    private QtrWriter qw;
    private BackupLogger log;

    public QtrExporter(String cfgfilename)
    {
        // The file name may hold date, time and name placeholders, expanded with the licensed
        // company name. Compression and Unicode default to YES, so any other value turns them off.
        FinalRecord recpar = (FinalRecord) Config.read(cfgfilename);
        filename = recpar.getString("FileName","export.qtr");
        filename = FileUtil.expandCurrentDateTimeAndName(filename,readCompany());
        params = recpar.getArray("Tables");
        backupMode=recpar.getString("BackupMode");
        compress = recpar.getString("Compression","YES").equals("YES");
        unicode = recpar.getString("Unicode","YES").equals("YES");
        desc= recpar.getString("Desc","");
    }

    public QtrExporter(BackupParam cfgparams)
    {
        filename= cfgparams.filepath+cfgparams.filename;
        backupMode = cfgparams.BackupMode;
        compress = cfgparams.compression;
        unicode = cfgparams.unicode;
        desc = cfgparams.desc;

        Array tmp = new Array(cfgparams.tables);

        // In SKIP mode params becomes the list of tables to leave out of a full backup. Adding
        // these two keeps the selection tables out of it; for example tables [A] become [A,
        // SELECTION, SELECTIONNAME].
        if (backupMode.equals(BACKUP_MODE_SKIP))
        {
            tmp.add("SELECTION");
            tmp.add("SELECTIONNAME");
        }

        params=tmp;
    }

    /**
     * Writes one table as a table command, a head, one record command per row and a table end
     * carrying the row count. It needs openExporter to have run first, since it uses log, qw and
     * tr. It returns true only when the progress bar was cancelled, and then the table end still
     * carries the count written so far.
     */
    private boolean exportTable(String base, String sel, String option, int cnt, ModalParent mp, boolean withBar)
    {
        if(base == null)
        {
            log.writeErrorBreak();
            Basic.error("Please specify base for table no:"+cnt);
        }

        BaseTabDefBlock basetd = Application.app.getBaseTabDefBlock(base);
        if(basetd == null)
        {
            log.writeErrorBreak();
            Basic.error("Unknown base name :"+base);
        }

        Table t = null;

        // SELECTED opens the table with a selection lookup and wraps it so only selected rows are
        // read. Any other range value reads every row through a buffered table.
        if(sel.equals(SELMODE_SEL))
        {
            basetd.getBaseNode();
            ReadOnlyArray lookups = Array.createOneElementArray(Selection.createSelectionLookupInfo(base));

            t = tr.openTable(base ,"ID",lookups);
            t = new SelectionReadOnlyTable(t,base);
        }
        else
        {
            t = new BufferedTable(tr.openTable(base, "ID"),30);
        }

        // The row count is only needed as the progress bar's maximum, so it is not queried without
        // a bar.
        long selectedRecs=-1;
        if(withBar)
             selectedRecs = t.getRecordCount();

        t.setFirst();
        qw.writeCommand(QtrStreamUtils.createCommand_Table(base, option));
        QtrCommandData headcommand = QtrStreamUtils.createCommand_Head(base);

        Record opt = new Record(headcommand.getOptions());
        // The head is rebuilt around a new Record made from its options, and each row below is
        // encoded against this same head command.
        headcommand = new QtrCommandData(headcommand.getCommandBindings(),opt.makeFinal(),headcommand.getBodyData());

        qw.writeCommand(headcommand);

        HeadQtrBodyData hqd = (HeadQtrBodyData) headcommand.getBodyData();
        SimpleProgressBar spg=null;

        if(withBar)
        {
            spg = new SimpleProgressBar(mp,Application.app.translate("QLINE","Trwa kopiowanie tabeli: ")+base,(int)selectedRecs,true);
            spg.run(new Point(50,80));
        }

        long reccount=0;
                      
        // spg is null when withBar is false, so the short-circuit on !withBar must come first.
        while (t.isCurrent() && (!withBar || !spg.isCanceled()) )
        {
            qw.writeCommand(QtrStreamUtils.createCommand_Rec(t.get(),headcommand));
            reccount++;
            t.next();
            if(withBar)
                 spg.inc();
        }

        qw.writeCommand(QtrStreamUtils.createCommand_TableEnd(reccount));
        
        if(withBar)
            spg.stop();

        t.dispose();
        if(withBar)
            return spg.isCanceled();

        return false;
    }

    public void openExporter()
    {
        openExporter(null);
    }

    public void openExporter(Record options)
    {
        // The log is opened before the file so the write in the last step has somewhere to go.
        log = new BackupLogger(BACKUP_LOG,BACKUP_LOGS,true);

//      Creating file catalog
        File f = new File(filename);
        if(f.hasParent())
        {
            f = f.getParent();
            f.mkdirs();
        }

        // The stream stack is built inside-out: file, buffer, optional gzip, then a Unicode or
        // plain writer on top. openQtrWriter in QtrFormatCheck builds the same stack.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(filename,false));
        if(compress)
            out = new GZIPOutputStream(out);

        Writer wri=null;

        if(unicode)
        {
            wri=new OutputStreamUnicodeWriter(out);
        }
        else
        {
            wri = new OutputStreamWriter(out);
        }

        qw = new BasicQtrWriter(wri);
        // The file is stamped with the version from the conversions config, so a later reader
        // knows which conversion steps to apply.
        long version = QtrFormatCheck.readProgramVersion();
        QtrCommandData fcmm = QtrStreamUtils.createCommand_File(version, Date.getCurrent(),Time.getCurrentDST());
        Record newOpt = new Record();
        if(options != null)
            options.copyTo(newOpt);

        String company=null;
        String program =null;

        if(Application.app.getLicenseEngine() != null)
        {
            company = readCompany();
            program = readProgram();

            if(company != null)
                newOpt.put("COMPANY",company);
            if(program != null)
                newOpt.put("PROGRAM",program);
        }

        fcmm = fcmm.setOptions(newOpt);

        qw.writeCommand(fcmm);

        // The transaction comes from the default base node and stays open until closeExporter
        // disposes it.
        tr = Application.app.getBaseNodeManager().getBaseNode(Application.app.getDefaultBaseNodeType()).createTransaction();

        log.writeBackupInv(filename,compress);
    }

    /**
     * Disposes the transaction first, then writes the file end before closing the writer so the
     * end marker is flushed into the file.
     */
    public void closeExporter()
    {
        tr.dispose();
        qw.writeCommand(QtrStreamUtils.createCommand_FileEnd());
        qw.close();
        log.close();
    }

    public void doExport(ModalParent mp, boolean withBar)
    {
        boolean canceled=false;
        // Multi-base mode is switched off for the whole export and switched back on after closing.
        BaseNode.setMultiBasesEnabled(false);
        openExporter(null);

        for(int i=0; i< params.getSize(); i++)
        {
            ReadOnlyRecord rec = params.getRecord(i);

            String base = rec.getString(COLUMN_BASE);
            String sel = rec.getString(COLUMN_RANGE,SELMODE_ALL);
            String option = rec.getString(COLUMN_OPTION);

            // Once a table is cancelled the short-circuit skips exportTable for every later table,
            // so those tables are not written at all.
            canceled = canceled || exportTable(base,sel,option,i, mp,withBar);
        }

        closeExporter();
        BaseNode.setMultiBasesEnabled(true);

        if(!canceled)
            Application.app.messageBox(mp,
                    Application.app.translate("QLINE","KONIEC!"),
                    Application.app.translate("QLINE","Eksport zakończony pomyślnie"),
                    MessageWindow.STYLE_OK);
    }

    /**
     * In SPECIFIED mode params is returned as the list. Otherwise it returns every configured
     * table of the default base node type whose id is not in params.
     */
    private ReadOnlyArray prepareBaseArray()
    {
        Array arr=new Array();

        if(backupMode.equals(BACKUP_MODE_SPECIFIED))
        {
            return params;
        }

        BaseTableHolder tabh = Application.app.getConfigHolder().getBaseTableHolder();

        ReadOnlyArray tkeys = tabh.getBaseTables().getKeys();

        for(int i=0; i<tkeys.getSize(); i++)
        {
            BaseTabDefBlock bb = tabh.getTableBlock(tkeys.getString(i));

            if(bb.isBaseType(Application.app.getDefaultBaseNodeType()))
            if(params.find(bb.getTableId()) == -1)
                arr.add(bb.getTableId());
        }

        return arr;
    }

    public boolean doBackup(ModalParent mp, boolean withBar)
    {
        Record archParams =  new Record();
        archParams.put("DESC",desc);
        archParams.put("WARNING",Application.app.translate("QLINE","Import danych z kopii bezpieczeństwa.\n Kontynuacja spowoduje utratę bieżących danych!"));
        // DESC and WARNING go into the file command's options next to COMPANY and PROGRAM.
        openExporter(archParams);

        ReadOnlyArray bases = prepareBaseArray();
        boolean failure=false;
        boolean canceled = false;
        BaseNode.setMultiBasesEnabled(false);

        // Unlike doExport, every table is exported even after a cancel. failure records whether
        // any one was cancelled, and the per-table flag goes into the log.
        for(int i=0; i< bases.getSize(); i++)
        {
            canceled = exportTable(bases.getString(i) ,SELMODE_ALL,"DELALL",i, mp,withBar);
            log.writeTabBackupSum(bases.getString(i), canceled);
            failure = canceled || failure;
        }

        log.writeBackupSum(failure);

        closeExporter();

        BaseNode.setMultiBasesEnabled(true);
        return !failure;
    }

    /**
     * Returns null when no license engine is present, which in turn leaves the COMPANY option
     * unset.
     */
    public static String readCompany()  {
        if(Application.app.getLicenseEngine() != null)
        return Application.app.getLicenseEngine().getParam("LICENSE").getString("COMPANY");
        return null;
    }

    public static String readProgram()
    {
        if(Application.app.getLicenseEngine() != null)
        return Application.app.getLicenseEngine().getParam("PROGRAM").getString("NAME");
        return null;
    }
}
