/*
 * Moves table changes between database nodes as gzip-compressed command files, sent and received
 * through a file-exchange client chosen at construction. exportData reads the transfer buffer
 * table and checks that records with no MASTER go to at most one destination. It then writes one
 * file per DEST and TO_CLASS pair, marks the exported data rows with PUB, and deletes that
 * recipient's buffer rows in a transaction that is accepted only after the file is sent.
 * exportAllData instead sends each recipient DELALL sections of whole configured tables, filtered
 * per recipient. importData applies every received file in one transaction, runs triggers,
 * accepts, and only then deletes the file. In every transfer record, prefixed fields hold
 * data-table values and the other fields are control fields such as ACTION.
 */
package qline.qdds;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.ConfigTableFieldTYPE;
import qline.config.SyntaxErrorException;
import qline.config.TabDefinitionBlock;
import qline.database.BaseAbortException;
import qline.database.BaseNode;
import qline.database.GroupTable;
import qline.database.NarrowTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.File;
import qline.io.FileInputStream;
import qline.io.FileOutputStream;
import qline.io.GZIPInputStream;
import qline.io.GZIPOutputStream;
import qline.io.IOException;
import qline.io.InputStreamReader;
import qline.io.OutputStream;
import qline.io.OutputStreamWriter;
import qline.qdds.fileEx.fileExClient;
import qline.qdds.fileEx.scpExClient;
import qline.qdds.qddstriggers.QDDSTriggersManager;
import qline.qdds.rmi.RMIConsts;
import qline.qtr.BasicQtrReader;
import qline.qtr.BasicQtrWriter;
import qline.qtr.EmptyQtrBodyData;
import qline.qtr.HeadQtrBodyData;
import qline.qtr.QtrCommandData;
import qline.qtr.QtrStreamUtils;
import qline.qtr.RecQtrBodyData;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;
import qline.scm.ModalParent;

/**
 * Each public run method leaves its outcome in lastStatus. It turns BaseNode's multi-base mode off
 * while it runs, and the exports also turn updaters off. Each normal return path turns them back
 * on.
 */
public class TransferEngine
{

  // dla pliku exportu
  public static final String DUMPDIR = "fileExDump";
  /**
   * Marks data-table fields inside a transfer record. prepareRec and transferRec add it, and
   * processRec keeps only the fields that start with it and strips it, so a data field NAME
   * travels as _NAME. The buffer's own _ID field therefore becomes the data field ID on import.
   */
  public static final String DATAFLDSPREFIX = "_";
  /**
   * Values of lastStatus after a run. The exports use FAILED for file, database or send problems
   * and FATAL for the owner check. importData only ever sets OK or FATAL.
   */
  public static final int STATUS_OK     = 0;
  public static final int STATUS_FAILED = 1;
  public static final int STATUS_FATAL = 2;
  /**
   * Stays -1 until an import or export has run on this instance.
   */
  private int lastStatus = -1;

  /**
   * Outcome codes of processRec. importData stops the file, and the run, on any code except OK and
   * SKIP. processRec returns a literal 2 for the owner check, which is the CONFIGFAILURE value.
   */
  private static final int REC_STATUS_OK = 0;
  private static final int REC_STATUS_RECFAILURE = 1;
  private static final int REC_STATUS_CONFIGFAILURE = 2;
  private static final int REC_STATUS_DUPLICATEFAILURE = 4;    // błąd klucza unikalnego przy dodawaniu rekordu
  private static final int REC_STATUS_SKIP = 5; // pusty rekord

  public static ReadOnlyRecord fileExConfig = null;      // konfiguracja serwera eksportu

  public static ReadOnlyArray pscpExBranches = null;

  public static char SLASHTYPE = '/';

  /**
   * Single exchange client for the life of the instance. importData walks and deletes received
   * files through it, and both exports hand their finished files to its sendFile.
   */
  private fileExClient fe;
  private Param info;
  private Logger logger;
  private ModalParent mp = null;
  private QDDSTriggersManager qddstrigger;

  /**
   * Wires the exchange client to the shared default logger and to the info parameter. Client
   * messages and this class's appendInfo output therefore land in the same log and text.
   * closeLogWins is called before use, as each run method also does at its end.
   */
  public TransferEngine(Param info,ModalParent mp)
  {
    this.info = info;
    this.mp = mp;
    // fileExConfig must be set before construction, because the client is built from it here.
    // pscp set in pscpExConfig: files go to the recipient's directory; otherwise through the exchange server
    fe = fileExConfig.getString("pscp") != null ? new scpExClient(fileExConfig) : new fileExClient(fileExConfig);
    logger = fileExClient.DEFAULT_LOGGER;
    logger.closeLogWins();
    fe.setLogger(logger);
    fe.setInfoParam(info);
    qddstrigger = new QDDSTriggersManager();

  }

  /**
   * Returns the STATUS_ code of the most recent run, or -1 if none has run yet.
   */
  public int getStatus()
  {
    return lastStatus;
  }

  // import danych
  public void importData()
  {
    Table  buforLocked = null;
    Table t = null;
    Transaction tr = null;
    BasicQtrReader qr = null;
    boolean ok = true;
    int pr;
    String mesg;

    // Multi-base mode stays off for the whole run. Every break out of the loops reaches the last
    // lines, where it is switched back on.
    BaseNode.setMultiBasesEnabled(false);
    fileLoop:
    for (fe.setFirst(); fe.isFile();)
    {
      File file = new File(fe.getFile());
      appendInfo(Application.app.translate("QDDS", "Przetwarzanie pliku") + " '" + file.getAbsolutePath() + "'... ",false);

      // The reader is disposed on the normal end-of-file path. Otherwise it is disposed by the
      // cleanup after the loops, when ok is false.
      qr = new BasicQtrReader(new BasicTokenizer(new InputStreamReader(new GZIPInputStream(new FileInputStream(file.getAbsolutePath())))));

      // test poprawnosci pliku
      try
      {
        // The file must begin with command 1, and nextCommand moves on to the first section
        // command. A syntax error here leaves fileLoop directly, with only the reader open.
        qr.testCommand(1);
        qr.nextCommand();
      }
      catch (SyntaxErrorException e)
      {
        appendInfo("");
        appendInfo(Application.app.translate("QDDS", "  Błąd składni:") + "\n    " + e);
        System.out.println(Application.app.translate("QDDS", "  Błąd składni:") + "\n    " + e);
        ok = false;
        break;
      }

      // otwarcie bazy i rozpoczecie transakcji
      tr = Application.app.getDefaultBaseNode().createTransaction();
      String tableName = null;
      t = null;

      sectionLoop:
      for(;;)
      {
        if (qr.getCommandId() != 2)
        {
          // koniec pliku - uruchomienie triggerow i zatwierdzenie transakcji
          if (tr != null)
          {
            try
            {
              // qddstrigger, which was given every record through prepareRec, runs its triggers in
              // the same transaction before acceptance. A false result is thrown as
              // BaseAbortException, so it takes the same cleanup as a database refusal.
              if (!qddstrigger.runTriggers(tr))
              {
                System.out.println("Trigger Error - ClassLoad error");
                throw new BaseAbortException("ClassLoad error");
              }
              tr.acceptTransaction();
              appendInfo("OK");
            }
            catch (BaseAbortException e)
            {
              // Both failure branches dispose the table and transaction and then break
              // sectionLoop. The statement after that loop also ends fileLoop, so this file is not
              // deleted.
              if(t!=null)
                t.dispose();
              tr.dispose();
              tr = null;
              ok = false;
              appendInfo("");
              appendInfo("  " + Application.app.translate("QDDS", "Serwer bazy danych nie zezwolił na wykonanie operacji"));
              Basic.sleep(2000);
              break;
            }
            catch (Error e)
            {
              if(t!=null)
                t.dispose();
              tr.dispose();
              tr = null;
              ok = false;
              appendInfo("");
              appendInfo("  " + Application.app.translate("QDDS", "Trigger Error - ClassLoad error"));
              Basic.sleep(2000);
              break;
            }
          }
          if (tr != null)
            tr.dispose();
          if (qr != null)
            qr.dispose();
          // usuniecie przetworzonego pliku
          fe.deleteFile();
          continue fileLoop;
        }

        // ok is true again at every section start. Each failure below sets it false right before
        // breaking out.
        ok = true;
        String importType = qr.getCommand().getStringOption("IMPORTTYPE");
        try
        {
          // TRANSFER, LOADCLASS and DELALL ("Wyślij wszystko") are accepted. LOADCLASS opens no
          // tables, so t and buforLocked are null for that section.
          if (importType.equalsIgnoreCase("TRANSFER") || importType.equalsIgnoreCase("LOADCLASS")
              || importType.equalsIgnoreCase("DELALL"))
            tableName = qr.getCommand().getStringOption("NAME");
          else
          {
            // Any other IMPORTTYPE, compared without case, ends the run. The tables for this
            // section have not been opened yet, so nothing needs releasing.
            appendInfo("");
            appendInfo("  " + Application.app.translate("QDDS", "Zła wartość") + " IMPORTTYPE: " + qr.getCommand().getStringOption("IMPORTTYPE"));
            ok = false;
            break;
          }
        }

        catch (SyntaxErrorException e)
        {
          appendInfo("");
          appendInfo("  " + Application.app.translate("QDDS", "Błąd składni") + ":\n    " + e);
          ok = false;
          break;
        }
        // otwarcie tabeli docelowej
        int recCount = 0;

        // dla zwyklego transferu otwarcie tabel
        if (!importType.equalsIgnoreCase("LOADCLASS") )
        {
          try
          {
            // BUFORLOCKED is optional. If it fails to open, the import continues with buforLocked
            // null.
            // on TABLE_ID: processRec searches it by TABLE_ID and TABLE (the ID order is the rows' own ID)
            buforLocked = tr.openTable("BUFORLOCKED", "TABLE_ID");
          }
          catch (Error e)
          {
            buforLocked = null;
          }

          try
          {
System.out.println("TransferEngine:" + tableName);
        // processRec looks records up by ID, so the table is opened in ID order. If it cannot be
        // opened, BUFORLOCKED is released and the run stops.
        t = tr.openTable(tableName, "ID");
          }
          catch (Error e)
          {
            if (buforLocked != null) buforLocked.dispose();
            appendInfo("");
            appendInfo("  " + Application.app.translate("QDDS", "Próba otwarcia tabeli %s zakończyła się niepowodzeniem.", tableName));
            ok = false;
            break;
          }
        }
        else
        {
          t = null;
          buforLocked = null;
        }

        // przetwarzanie naglowka
        try
        {
          // Command 3, the field header, must follow the section command. This method does not
          // read its body, because each record command already yields a full record with its field
          // names.
          qr.testCommand(3);
          qr.nextCommand();
          // DELALL: the section's records, the table's own fields, replace all of the table's
          boolean delAll = importType.equalsIgnoreCase("DELALL");
          // DELALL empties the whole target table in admin mode before any of the section's
          // records are added. It happens inside the file's transaction, so it is undone together
          // with everything else if the file fails.
          if (delAll)
          {
            boolean oldAdmin = TransferAgent.adminMode;
            TransferAgent.adminMode = true;
            try
            {
              t.deleteTable();
            }
            finally
            {
              TransferAgent.adminMode = oldAdmin;
            }
          }

          // rekordy dla danej sekcji
          while (qr.getCommandId() == 4)
          {
            // przetworzenie rekordu
            RecQtrBodyData rd = (RecQtrBodyData)(qr.getCommand().getBodyData());
            boolean oldAdmin = TransferAgent.adminMode;
            TransferAgent.adminMode = true; // wymuszenie trybu administratora, w tym modyfikacji rekordow nie swoich
            try
            {
              // DELALL records, as exportAllData writes them, hold the table's own fields
              // unprefixed and have no ACTION, so transferRec reshapes them first. TRANSFER and
              // LOADCLASS records are passed on as read.
              pr = processRec(delAll ? transferRec(rd.getRecord()) : rd.getRecord(),t,tableName,buforLocked);
            }
            finally
            {
              TransferAgent.adminMode = oldAdmin;      // wyłączenie trybu administracji
            }
            mesg = null;

            if (pr == REC_STATUS_DUPLICATEFAILURE)
              mesg = Application.app.translate("QDDS", "  Wymagana interwencja administratora. Błąd klucza unikalnego w recordzie: ") + rd.getRecord();
            if (pr == REC_STATUS_RECFAILURE)
              mesg = Application.app.translate("QDDS", "  Błąd podczas przetwarzania rekordu: ") + rd.getRecord();
              if (pr == REC_STATUS_CONFIGFAILURE)
              {
                mesg =  Application.app.translate("QDDS", "  *** Poważny błąd konfiguracji! *** ") +
                '\n' + Application.app.translate("QDDS", "Otrzymano rekord o nieokreślonym właścicielu i brak uprawnień do przejęcia nad nim kontroli.");
              }
            // Any status but OK and SKIP aborts the file and the run, after the table and record
            // are logged. SKIP is only logged, and the section goes on.
            if (pr != REC_STATUS_OK)
            {
              if (pr != REC_STATUS_SKIP)
              {
                appendInfo("");
                appendInfo(mesg);
                logger.log("Tabele=" + tableName);
                logger.log("Rec" + rd.getRecord());
                ok = false;
                break sectionLoop;
              }
              else
              {
                logger.log("Pusty record: Tabele=" + tableName);
                logger.log("Rec" + rd.getRecord());
              }
            }
        // Counts every record command of the section, skipped ones included, for comparison with
        // RECCOUNT at command 9.
        recCount++;
        qr.nextCommand();
      }

          // The current command must be the section end 9. Its RECCOUNT must equal the records
          // just read; for example, 12 read against a RECCOUNT of 13 stops the run.
          qr.testStillCommand(9);
          if (qr.getCommand().getIntOption("RECCOUNT") != recCount) {
            appendInfo("");
            appendInfo("  " + Application.app.translate("QDDS", "Błąd podczas analizowania pliku: niewłaściwa ilość rekordów ") +
              Application.app.translate("QDDS"," ( znaleziono %s rekordów zamiast spodziewanych %s )", "" + recCount,
              "" + qr.getCommand().getIntOption("RECCOUNT")));
               ok = false;
            break;
          }

        // Moves past the section end. The section's tables are then released, so the next pass of
        // sectionLoop opens its own.
        qr.nextCommand();      // koniec sekcji
        if(t!=null)
          t.dispose();
       if(buforLocked!=null)
    	   buforLocked.dispose();
        buforLocked = null;
        t = null;

      }
      catch (SyntaxErrorException e)
      {
        // Every catch below releases the tables, transaction and reader and then breaks. The
        // statement after sectionLoop then leaves fileLoop, so one bad section stops the whole
        // import.
        if(t!=null)
            t.dispose(); // podczas wyjątku niezamknięte zasoby
        if(buforLocked!=null)
     	   buforLocked.dispose(); // podczas wyjątku niezamknięte zasoby
        buforLocked = null;
        t = null;
        tr.dispose();
        tr = null;
        qr.dispose();
        appendInfo("");
        appendInfo("  " + Application.app.translate("QDDS", "Błąd składni:") + "\n    " + e);
        ok = false;
        if (e!=null)
          Basic.sleep(300);
        break;
      }
      catch (BaseAbortException e)                // konflikt transakcji - rekord modyfikowany w innej transakcji
      {
        // Raised when the database refuses a change in processRec or deleteTable. This message
        // goes only to standard output, not to info or the log.
        if(t!=null)
          t.dispose();                            // podczas wyjątku niezamknięte zasoby
        if(buforLocked!=null)
          buforLocked.dispose();
	       buforLocked = null;
        t = null;
        tr.dispose();
        tr = null;
        qr.dispose();
        qr = null;

        System.out.println("Konflikt przy wstawieniu rekordu, jest w innej transakcji modyfikowany, jeśli będzie się powtarzał to na leży skontaktować się z adminstratorem. ");

        ok = false;

        Basic.sleep(300);
        break;
      }
      catch (Exception e)
      {
        // Catches any other Exception from reading or applying the section. qr and tr are nulled
        // after disposal, so the cleanup after the loops does not touch them again.
        if(t!=null)
          t.dispose(); // podczas wyjątku niezamknięte zasoby
        if(buforLocked!=null)
          buforLocked.dispose();
	       buforLocked = null;
        t = null;
        tr.dispose();
        tr = null;
        qr.dispose();
        qr = null;
        appendInfo("");
        appendInfo("  " + Application.app.translate("QDDS", "Błąd prawdopodobnie końca pliku:") + "\n    " + e);
        ok = false;
Basic.sleep(300);
        break;
      }
      }
      // Reached only when sectionLoop was left by a break, which always follows setting ok false.
      // The normal path leaves each file through continue fileLoop.
      break;
    }

    // Releases whatever a failure left open. On success every file's resources were already
    // disposed inside the loop.
    if (!ok) {                // zamkniecie otwartych zasobow
      if(buforLocked!=null)
        buforLocked.dispose();
      if(t!=null)
        t.dispose(); // podczas wyjątku niezamknięte zasoby
      if(tr!=null)
        tr.dispose();
      if(qr!=null)
        qr.dispose();
    }
    // With no files to import the run counts as OK, since ok starts true.
    lastStatus = ok ? STATUS_OK : STATUS_FATAL;

    logger.closeLogWins();
    BaseNode.setMultiBasesEnabled(true);
  }

  // A DELALL record as a TRANSFER one: its fields as data fields, to be added (ACTION 0)
  private static Record transferRec(ReadOnlyRecord rec)
  {
    Record r = new Record();
    for (int i = 0; i < rec.getFields().getSize(); i++)
      r.put(DATAFLDSPREFIX + rec.getFields().getString(i), rec.getValues().get(i));
    r.put("ACTION", 0L);
    return r;
  }

  // przetwarzanie jednego rekordu
  private int processRec(ReadOnlyRecord rec, Table t,String tableName, Table bufforLocked)
  {
    Record dataRec = new Record(); // dane bez pol kontrolnych
    ReadOnlyArray flds = rec.getFields();
    ReadOnlyArray vals = rec.getValues();

    for (int i = 0; i < flds.getSize(); i++) {                    // wypelnienie dataRec danymi z pliku
      // Only prefixed fields are data. For example, _ID=7, _NAME=A and ACTION=0 give dataRec ID=7
      // and NAME=A.
      if (flds.getString(i).substring(0, DATAFLDSPREFIX.length()).equalsIgnoreCase(DATAFLDSPREFIX))
        dataRec.put(flds.getString(i).substring(DATAFLDSPREFIX.length()), vals.get(i));
    }

    dataRec.put("PUB", 1L);
// pobranie komunikatu na temat akcji
    long action = rec.getLong("ACTION", -1);
    // A record without ACTION counts as a record failure, with -1 as the marker.
    if (action == -1)
      return REC_STATUS_RECFAILURE;
    long nrZmiany = rec.getLong("TIMESTAMP", -1); // czyli numer porządkowy
    long latestChangeTStamp = 0;

    // The trigger manager sees every record that has an ACTION, including LOADCLASS records and
    // records the owner check rejects next.
    qddstrigger.prepareRec(tableName,rec);
    if (action != 1 && action != 2) {
// sprawdzenie czy ma swoja klase
      TransferAgentCreator tac = (TransferAgentCreator)BaseNode.getTableUpdaterCreator(tableName);
      if ((dataRec.getLong("MASTER", -1) == -1)) {

        if (!tac.getMasterModeState()) {
          return 2;
        }
        // Ownership is taken by storing this node's unitId as MASTER.
        dataRec.put("MASTER", TransferAgent.unitId);
      }
    }

    /** UPD lub INS - sprawdzamy czy istnieje rekord o danym ID i stąd wiemy,
     * czy update (modify) czy insert (add).
     */
    boolean found = t != null && t.search( new Long(dataRec.getLong("ID")) );

    if (found)
    {
      latestChangeTStamp = t.get().getLong("TIMESTAMP", 0);
    }

    if (action == 0)
    {
      if (found)
      {
        boolean oldAdmin = TransferAgent.adminMode; // zapamietanie aktualnego trybu
        TransferAgent.adminMode = true; // wymuszenie trybu administratora
        // A BaseAbortException from modify is not caught here. It reaches importData's conflict
        // handler, and that caller's finally restores admin mode.
        t.modify(dataRec);
        TransferAgent.adminMode = oldAdmin;
      }
      else
      {
        boolean oldAdmin = TransferAgent.adminMode; // zapamietanie aktualnego trybu
        try
        {
          TransferAgent.adminMode = true; // wymuszenie trybu administratora
          // Only add is guarded. A rejected insert comes back as DUPLICATEFAILURE rather than an
          // exception.
          t.add(dataRec);
          TransferAgent.adminMode = oldAdmin;
        }
        catch (BaseAbortException e)
        {
          TransferAgent.adminMode = oldAdmin;
          return REC_STATUS_DUPLICATEFAILURE;
        }
      }
    }

    // Deleting a record that is not present is not an error, and the record still counts as OK.
    if (action == 1 && found) {
       boolean oldAdmin = TransferAgent.adminMode; // zapamietanie aktualnego trybu
       TransferAgent.adminMode = true; // by usuwal rekordy nie swoje
       t.delete();
       TransferAgent.adminMode = oldAdmin;
    }
    // The BUFORLOCKED entry is matched on its first two search fields, TABLE_ID and TABLE, and
    // removed whatever the ACTION was. A record rejected earlier returns before this point, so its
    // entry stays.
    if (RMIConsts.RMI_STATE == RMIConsts.RMI_WORK && bufforLocked != null)
    {
      long id = dataRec.getLong("ID");
      Record recRM = new Record();
      recRM.put("TABLE_ID",id);
      recRM.put("TABLE",tableName);
      if (bufforLocked.search(recRM,2))   // zwolnienie rekordu z blokady
      {
        bufforLocked.delete();
      }
    }
    return REC_STATUS_OK;
  }

// eksport danych
  public void exportData()
  {
    lastStatus = STATUS_OK;
    BaseNode.setMultiBasesEnabled(false);
    BaseNode.setUpdatersEnabled(false);

    Transaction tr;
    int filesDone = 0;

    if (!createDir(DUMPDIR))
    {
      lastStatus = STATUS_FAILED;
      BaseNode.setUpdatersEnabled(true);
      BaseNode.setMultiBasesEnabled(true);
      return;
    }

    // potrzebne deklaracje, by zadeklarowac na zewnatrz cykli
    Record r;
    Record sRec;

    // Definition of the buffer table. Later it gives the types of the unprefixed control fields in
    // each file header.
    TabDefinitionBlock zmianyTdb = Application.app.getBaseTabDefBlock(TransferAgent.transferBufferTableName).getTabDefinitionBlock();

    // rozpoczecie transakcji eksportu
    tr = Application.app.getBaseTabDefBlock(TransferAgent.transferBufferTableName).getBaseNode().createTransaction();
    Table zmianyTab = tr.openTable(TransferAgent.transferBufferTableName, "PK");

    // pobranie listy odbiorcow, pomijajac duplikaty
    zmianyTab.setFirst();
    Array rcpts = new Array();
    Record rcpt = null;
    while (zmianyTab.isCurrent())
    {
      r = new Record();
      r.put("DEST", zmianyTab.get().getString("DEST"));
      r.put("TO_CLASS", zmianyTab.get().getLong("TO_CLASS"));

      if (!TransferAgent.equivalentRecords(r, rcpt))   // tzn usuwanie duplikatu
      {
        rcpt = r;
        rcpts.add(rcpt);
        // searchLast on the two recipient fields moves the cursor to the last row with this DEST
        // and TO_CLASS. The next call therefore reaches a new pair, and each recipient is added
        // once.
        zmianyTab.searchLast(rcpt, 2);
      }
      zmianyTab.next();
    }

    zmianyTab.dispose();

    // jesli nie ma do kogo wysylac to wychodz
    if (rcpts.getSize() == 0)
    {
      // An empty buffer means nothing is checked or written, and lastStatus stays OK.
      BaseNode.setUpdatersEnabled(true);
      BaseNode.setMultiBasesEnabled(true);
      if (tr!=null)
        tr.dispose();
        return;
    }

    // The check compares each row's TABLE and _ID with the previous row's and skips ahead with
    // searchLast on those two fields. It therefore expects this order to keep one record's rows
    // together.
    zmianyTab = tr.openTable(TransferAgent.transferBufferTableName, "REC");
    zmianyTab.setFirst();
    boolean counting = false;
    int destinations = 0;
    Record prevRec = new Record();
    // najpierw sprawdzanie poprawnosci konfiguracji - rekordy o nieokreslonym
    // wlascicielu moga miec tylko jednego adresata
    Table dataTab = null;
    SimpleProgressBar bar = null;
    if (mp!=null)
    {
      bar = new SimpleProgressBar(mp,Application.app.translate("QDDS","Sprawdzam poprawność"),zmianyTab.getRecordCount(true),false);
      bar.run();
    }
    while(zmianyTab.isCurrent())
    {
      r = new Record();
      r.put("TABLE",zmianyTab.get().getString("TABLE"));
      r.put("_ID",zmianyTab.get().getLong("_ID"));
      // ACTION 2 rows are not checked, but they still become prevRec for the comparison with the
      // next row.
      if (zmianyTab.get().getLong("ACTION", -1) == 2) {
        prevRec = r;
        zmianyTab.next();
        if (mp!=null) bar.inc();
        continue;
      }

      if (!TransferAgent.equivalentRecords(r,prevRec))     // różne rekordy
      {
        counting = false;
        if (!r.getString("TABLE").equalsIgnoreCase(prevRec.getString("TABLE")))
        {
          if (dataTab != null)
            dataTab.dispose();
          // The data table is reopened only when TABLE differs from the previous row's, and it is
          // searched by ID.
          dataTab = tr.openTable(r.getString("TABLE"),"ID");
        }
        dataTab.setFirst();
        sRec = new Record();
        sRec.put("ID", r.getLong("_ID"));
        FinalRecord dataRec = null;
        if(dataTab.search(sRec,1))
          dataRec = dataTab.get();
        // A record with a MASTER is not limited here. searchLast jumps to its last buffer row, so
        // its other rows are never counted.
        if ( (dataRec != null) && (dataRec.getLong("MASTER",-1)!=-1))
        {
          //przeskocz rekordy o wlasnosci jednego z wezlow
          zmianyTab.searchLast(r,2);
        }
        else
        {
          // An unowned record, or one whose data row is gone, starts with one destination. For an
          // existing row, a TO_CLASS of 1 on this first row is already fatal.
          counting = true;
          destinations = 1;
          if (dataRec == null)
          {
              logger.log("Warning: pusta referencja: TABLE=" + r.getString("TABLE") + ", ID=" + r.getLong("_ID"));
          }
          else
            if(zmianyTab.get().getLong("TO_CLASS",0) == 1)
            {
              appendInfo("  *** Poważny błąd konfiguracji! *** \nPróba wysłania rekordu o nieokreślonym właścicielu do więcej niż jednego adresata");
              appendInfo("rekord: TABLE=" + r.getString("TABLE") + ", ID=" + r.getLong("_ID"));
              lastStatus = STATUS_FATAL;
              break;
            }
        }
      }
      else if (counting)  // ten sam rekord
      {
        // Each further row for the same unowned record adds a destination. For example, rows for
        // DEST A and DEST B give 2 and end the check with STATUS_FATAL.
        destinations++;
        if (destinations > 1)
        {

          appendInfo(Application.app.translate("QDDS", "  *** Poważny błąd konfiguracji! *** ") +
                '\n' + Application.app.translate("QDDS", "Próba wysłania rekordu o nieokreślonym właścicielu do więcej niż jednego adresata"));
          appendInfo("rekord: TABLE=" + r.getString("TABLE") + ", ID=" + r.getLong("_ID"));
          lastStatus = STATUS_FATAL;
          System.out.println(Application.app.translate("QDDS", "  *** Poważny błąd konfiguracji! *** ") +
                '\n' + Application.app.translate("QDDS", "Próba wysłania rekordu o nieokreślonym właścicielu do więcej niż jednego adresata"));

          break;
        }
      }
      prevRec = r;
      zmianyTab.next();
      if (mp!=null) bar.inc();
    }
    if (mp!=null) bar.stop();
    if (dataTab != null)
      dataTab.dispose();
    zmianyTab.dispose();
    tr.dispose();

    // A failed check leaves every file unwritten and the buffer untouched.
    if (lastStatus != STATUS_OK)
    {
      BaseNode.setUpdatersEnabled(true);
      BaseNode.setMultiBasesEnabled(true);
      return;
    }

    // główna pętla eksportu - plik dla kazdego adresata
    for (int i = 0; i < rcpts.getSize(); i++)
    {
      boolean ok = false;
      File f;
      OutputStream out;
      try
      {
        // Files are named by recipient index, so file0 belongs to the first recipient of this run.
        // A file that cannot be created stops the loop for this and all later recipients.
        f = new File(DUMPDIR + "/file" + i);
        out = new FileOutputStream(f.getCanonicalPath(), false);
      }
      catch (IOException e)
      {
        appendInfo("Nie udało się utworzyć pliku '" + DUMPDIR + SLASHTYPE + "file" + i + "'");
        lastStatus = STATUS_FAILED;
        System.out.println("Nie udało się utworzyć pliku '" + DUMPDIR + SLASHTYPE + "file" + i + "'");
        break;
      }

      BasicQtrWriter qw = new BasicQtrWriter(new OutputStreamWriter(new GZIPOutputStream(out)));      // z naglowkami dla kazdej sekcji - tabeli

      qw.writeCommand(QtrStreamUtils.createCommand_File(1L,Date.getCurrent(),Time.getCurrentDST()));

      // transakcja
      tr = Application.app.getBaseTabDefBlock(TransferAgent.transferBufferTableName).getBaseNode().createTransaction();

      // Narrows the SEND-ordered buffer to rows whose first two key fields equal this recipient's
      // DEST and TO_CLASS.
      zmianyTab = new NarrowTable(tr.openTable(TransferAgent.transferBufferTableName, "SEND"),rcpts.getRecord(i).makeFinal(),2);
      zmianyTab.setFirst();
      HeadQtrBodyData hqd = null;
      QtrCommandData qcomm = null;
      String currTab = null;
      long recCnt = 0;

      if (mp!=null)
      {
        bar = new SimpleProgressBar(mp,Application.app.translate("QDDS","Przygotowuję dla %s",rcpts.getRecord(i).getString("DEST","")),zmianyTab.getRecordCount(true),false);
        bar.run();
      }
      while (zmianyTab.isCurrent())
      {
        Record r2 = null;

        boolean oldAdmin = TransferAgent.adminMode;
        TransferAgent.adminMode = true;
        // wymuszenie trybu administratora

        try
        {
          // prepareRec builds the outgoing record and, for data changes, sets PUB on the data row
          // within tr. Admin mode is forced around it and restored on every branch below.
          r2 = prepareRec(zmianyTab.get(),tr);
        }
        catch (BaseAbortException e)
        {
          // A conflict while setting PUB abandons the whole export. This recipient's transaction
          // and file are dropped and later recipients are not processed, while recipients accepted
          // earlier stay sent.
          zmianyTab.dispose();
          tr.dispose();
          qw.close();
          System.out.println("Konflikt na transakcjach. Jeśli się nie uda kilka razy kolejno to skontaktuj się z administratorem.");
          Basic.sleep(200);
          lastStatus = STATUS_FAILED;
          ok = false;
          TransferAgent.adminMode = oldAdmin;
          if (mp!=null) bar.stop();
          BaseNode.setUpdatersEnabled(true);
          BaseNode.setMultiBasesEnabled(true);
          return;
        }
        // A null record means the data row no longer exists. The buffer row is not written, but
        // deletePrefix below still removes it.
        if (r2 == null)        // rekord nie istnieje - pomijamy
        {
          TransferAgent.adminMode = oldAdmin;
          zmianyTab.next();
          continue;
        }
        TransferAgent.adminMode = oldAdmin;
        // A new section starts whenever TABLE changes, and also on every ACTION 2 row, which opens
        // a LOADCLASS section. For example, data rows for tables A, A, B give section A with 2
        // records and section B with 1.
        if (!r2.getString("TABLE").equalsIgnoreCase(currTab) || (zmianyTab.get().getLong("ACTION", -1) == 2)) // inna tabela niz byla
        {
          // zakoncz sekcje/tabele
          if (currTab != null)
            qw.writeCommand(QtrStreamUtils.createCommand_TableEnd(recCnt));
          // zacznij nowa sekcje
          currTab = r2.getString("TABLE");
          recCnt = 0;

          Record options = new Record();
          options.put("NAME", currTab);
          if (zmianyTab.get().getLong("ACTION", -1) != 2)
          {
              options.put("IMPORTTYPE","TRANSFER");
          }
          else
          {
              options.put("IMPORTTYPE","LOADCLASS");
          }
          qcomm = new QtrCommandData(QtrStreamUtils.getBasicQtrCommandBindings(2),options.makeFinal(),EmptyQtrBodyData.EMPTY_BODY_DATA);
          qw.writeCommand(qcomm);

          // Header names come from the section's first record, and later records of the section
          // are written against this header through qcomm.
          FinalArray names = r2.getFields().makeFinal();
          IntArray types = new IntArray();
          TabDefinitionBlock tdb = null;

          if (zmianyTab.get().getLong("ACTION", -1) != 2)    // dla zmiany
            tdb = Application.app.getTabDefinitionBlock(currTab);
          else
            tdb = Application.app.getTabDefinitionBlock(TransferAgent.transferBufferTableName);
          for (int fld = 0; fld < names.getSize(); fld++)
          {
            String fieldId = names.getString(fld);
            ConfigTableFieldTYPE ctft = null;
            // Prefixed names take their type from the data table's definition, or from the
            // buffer's for ACTION 2 rows, looked up without the prefix; for example, _ID is looked
            // up as ID. Unprefixed control fields use the buffer definition.
            if (fieldId.substring(0, DATAFLDSPREFIX.length()).equalsIgnoreCase(DATAFLDSPREFIX))
            {
                ctft = (ConfigTableFieldTYPE)tdb.getTableLine(fieldId.substring(DATAFLDSPREFIX.length())).getColumnOrDefault("TYPE");
            }
            else
            {
                // pola kontrolne z bufora zmian
                ctft = (ConfigTableFieldTYPE)zmianyTdb.getTableLine(fieldId).getColumnOrDefault("TYPE");
            }

            types.add(ctft.getType());
          }
          hqd = new HeadQtrBodyData(names,types);
          qcomm = new QtrCommandData(QtrStreamUtils.getBasicQtrCommandBindings(3), FinalRecord.ZERO, hqd );
          qw.writeCommand(qcomm);
        }
        qw.writeCommand(QtrStreamUtils.createCommand_Rec(r2.makeFinal(),qcomm));
        recCnt++;
        if (mp!=null) bar.inc();
        zmianyTab.next();
      }
      // Closes the last section and the file before anything is deleted or sent.
      qw.writeCommand(QtrStreamUtils.createCommand_TableEnd(recCnt));
      qw.writeCommand(QtrStreamUtils.createCommand_FileEnd());
      qw.close();
      if(mp!=null)  bar.stop();


      try
      {
        // Deletes every buffer row this narrowed view shows, skipped ones included, inside tr. The
        // deletion holds only if tr is accepted after a successful send.
        zmianyTab.setFirst();
        zmianyTab.deletePrefix(new Record().makeFinal(),0);
        zmianyTab.dispose();
        ok = true;
      }
      catch (BaseAbortException e)
      {
        appendInfo("  " + Application.app.translate("QDDS", "Serwer bazy danych nie zezwolił na wykonanie operacji."));
        System.out.println("  " + Application.app.translate("QDDS", "Serwer bazy danych nie zezwolił na wykonanie operacji."));
        lastStatus = STATUS_FAILED;
        ok = false;
      }
      // send file

      if (ok)
      {
        // A non-zero TO_CLASS is passed to sendFile as its flag. Only a successful send leads to
        // acceptTransaction.
        boolean sent = fe.sendFile(f.getAbsolutePath(),rcpts.getRecord(i).getString("DEST"),rcpts.getRecord(i).getLong("TO_CLASS") != 0);
        if (sent)
        {
            tr.acceptTransaction();
            filesDone++;
            ok = true;
        }
        else
          lastStatus = STATUS_FAILED;
      }
      // Disposed in every case. Without acceptTransaction above, this recipient's PUB changes and
      // deletions are not accepted, and the loop goes on to the next recipient.
      tr.dispose();
    }

    appendInfo("\n" + Application.app.translate("QDDS","Wysłano poprawnie %s z %s plików. ","" + filesDone,""+rcpts.getSize()));

    BaseNode.setUpdatersEnabled(true);
    BaseNode.setMultiBasesEnabled(true);
    logger.closeLogWins();
  }

  /** przygotowanie rekordu do eksportu
   * @param    rec = rekord bufora zmian przygotowywany do eksportu
   * @return   obiekt record gdy pomyslnie przygotowano rekord, null jesli rekord danych nie istnieje
   */
  private Record prepareRec(ReadOnlyRecord rec, Transaction tr)
  {
    // For ACTION values other than 1 and 2, the data row is read by _ID and saved again with PUB 1
    // through tryModify. A false result becomes a BaseAbortException for exportData.
    Record r = new Record();
    String tableName = rec.getString("TABLE");
    ReadOnlyRecord dataRec = new Record();

    if (rec.getLong("ACTION") != 1 && rec.getLong("ACTION") != 2)
    {
      // probuje modyfikowac rekord
      Table data = tr.openTable(tableName, "ID");
      Record sRec = new Record();
      sRec.put("ID", rec.getLong("_ID"));
      if (!data.search(sRec, 1)) {
        /** rekord nie istnieje
         */
        r = null;
        data.dispose();
        return null;
      }
      else {
        dataRec = data.get();
        Record newRec = new Record(dataRec);
        newRec.put("PUB", 1L);

        if (!data.tryModify(newRec)) {
          data.dispose();
          throw new BaseAbortException("Nie udała się modyfikacja - konflikt na transakcjach");
        }
      }
      data.dispose();
    }


    // Every ACTION except 2 carries the data table's fields with the prefix. For ACTION 1 the row
    // is not read, so dataRec is still the empty record. The buffer row's own fields, such as
    // ACTION and _ID, are copied in afterwards for the importer.
    if (rec.getLong("ACTION") != 2)
    {
      ReadOnlyArray f = Application.app.getBaseTabDefBlock(tableName).getFieldIds();
      for (int i = 0; i < f.getSize(); i++)
        r.put(DATAFLDSPREFIX + f.getString(i), dataRec.get(f.getString(i)));
    }
    rec.copyTo(r);
    return r;
  }

  // sprawdzenie i ewentualne utworzenie lokalnego katalogu
  private boolean createDir(String dir)
  {
    // A writable directory passes at once. Otherwise mkdirs is tried, and failure is reported when
    // it returns false.
    File f = new File(dir);

    if (!f.isDirectory() || !f.canWrite())
    {
      if (!f.mkdirs())
      {
        appendInfo(Application.app.translate("QDDS", "Nie udało się utworzyć lokalnego katalogu: ")+dir + Application.app.translate("QDDS",", lub nie można do niego pisać") + "\n");
        return false;
      }
      else
        appendInfo(Application.app.translate("QDDS", "Utworzono katalog:") + " " + dir + "\n");
    }
    return true;
  }

// dopisanie informacji do parametru info i do logu
  private void appendInfo(String s)
  {
    appendInfo(s,true);
  }

  /**
   * Each message goes to standard output with the current date and time. When info is set, it is
   * appended to info's text, with a newline if LF is true, and it is always logged and flushed.
   * importData passes LF false for the file name so that OK follows on the same line; its error
   * paths first append an empty string, which ends that line.
   */
  private void appendInfo(String s, boolean LF)
  {
System.out.println("TransefAgent:" + s + " " + Date.getCurrent() + " " + Time.getCurrentDST());
    if (info!=null)

      info.set(info.getString("") + s + (LF ? "\n" : ""));
    logger.log(s);
    logger.flush();
  }

  public void exportAllData()
  {
    lastStatus = STATUS_OK;
    appendInfo("Export wszystkich danych");
    BaseNode.setMultiBasesEnabled(false);
    BaseNode.setUpdatersEnabled(false);

    Transaction tr;
    int filesDone = 0;

    if (!createDir(DUMPDIR))
    {
      lastStatus = STATUS_FAILED;
      BaseNode.setUpdatersEnabled(true);
      BaseNode.setMultiBasesEnabled(true);
      return;
    }
    Array rcpts = new Array ();
    Record rcpt = null;

    TabDefinitionBlock filtryTdbc = Application.app.getBaseTabDefBlock(TransferAgent.transferFilterTableName).getTabDefinitionBlock();

    // rozpoczecie transakcji eksportu
    tr = Application.app.getBaseTabDefBlock(TransferAgent.transferFilterTableName).getBaseNode().createTransaction();
    // The filter table is read in DEST, TO_CLASS, ID order and grouped on DEST, giving one
    // recipient row per DEST. TO_CLASS is taken from that row.
    Table filtryTab = tr.openTable(TransferAgent.transferFilterTableName,Array.createArray("DEST","TO_CLASS","ID"));
    filtryTab = new GroupTable(filtryTab, Array.createArray("DEST").makeFinal(), FinalArray.ZERO, filtryTdbc);    // grupowanie po adresacie

    // pobranie listy odbiorcow
    filtryTab.setFirst();

    while (filtryTab.isCurrent())
    {
      Record r = new Record();
      r.put("DEST", filtryTab.get().getString("DEST"));
      r.put("TO_CLASS", filtryTab.get().getLong("TO_CLASS"));

        rcpt = r;
      rcpts.add(rcpt);
      filtryTab.next();
    }

    filtryTab.dispose();
    // jesli nie ma do kogo wysylac to wychodz
    if (rcpts.getSize() == 0)
    {
      appendInfo(Application.app.translate("QDDS","Nie ma do kogo wysyłać"));
      BaseNode.setUpdatersEnabled(true);
      BaseNode.setMultiBasesEnabled(true);
        return;
    }

    // The table list comes from transferConfig in this parameter file, and each entry's name field
    // names a table.
    ParamsEngineAbstract parEngine = new ParamsEngineFile("toraga.cfg/qsdds/qdds.txt");
    ReadOnlyRecord cfg = parEngine.getParam("transferConfig");
    ReadOnlyArray tabs = cfg.getArray("tables");

    // dla kazdego odbiorcy wygenerowanie pliku z danymi
    for (int i = 0; i < rcpts.getSize(); i++)
    {
      File f;
      OutputStream out;
      try
      {
        f = new File(DUMPDIR + SLASHTYPE + "file" + i);
        out = new FileOutputStream(f.getCanonicalPath(), false);
      }
      catch (IOException e)
      {
        appendInfo("Nie udało się utworzyć pliku '" + DUMPDIR + SLASHTYPE + "file" + i + "'");
        lastStatus = STATUS_FAILED;
        break;
      }
      BasicQtrWriter qw = new BasicQtrWriter(new OutputStreamWriter(new GZIPOutputStream(out)));
      // z naglowkami dla kazdej sekcji - tabeli
      qw.writeCommand(QtrStreamUtils.createCommand_File(999L,Date.getCurrent(),Time.getCurrentDST()));

      // dla tabel z konfiguracji
      for (int j = 0; j < tabs.getSize(); j++)
      {
        String tableName = tabs.getRecord(j).getString("name");
System.out.println("TransferEngine: " + tableName);
        // The transaction opened for the filter table also reads each data table and the filters.
        // It is replaced for each following recipient.
        Table zmianyTab = tr.openTable(tableName,"ID");
        TabDefinitionBlock tdb = Application.app.getBaseTabDefBlock(tableName).getTabDefinitionBlock();
        // The definition's own name replaces the configured one for the section NAME, the filter
        // lookup and the progress text.
        tableName = tdb.getName();
        String rcp = rcpts.getRecord(i).getString("DEST","");
        AutFunTree tree = getFilterAutFunTree(tr,rcp,tableName);
        HeadQtrBodyData hqd = null;
        QtrCommandData qcomm = null;
        long recCnt = 0;
        SimpleProgressBar bar = null;
        if (mp!=null)
        {
          bar = new SimpleProgressBar(mp,Application.app.translate("QDDS","Przygotowuję dla %s",rcp + " - " + tableName),zmianyTab.getRecordCount(true),false);
          bar.run();
        }
        zmianyTab.setFirst();

        // An empty record of the table definition supplies the header's field list, unprefixed,
        // which is the shape transferRec expects on import.
        FinalRecord recS = tdb.createEmptyRec().makeFinal();

        Record options = new Record();
        options.put("NAME",tableName);
        options.put("IMPORTTYPE","DELALL");

        qcomm = new QtrCommandData(QtrStreamUtils.getBasicQtrCommandBindings(2),options.makeFinal(),EmptyQtrBodyData.EMPTY_BODY_DATA);
        qw.writeCommand(qcomm);

        FinalArray names = recS.getFields().makeFinal();
        IntArray types = new IntArray();
        for (int fld = 0; fld < names.getSize(); fld++)
        {
          String fieldId = names.getString(fld);
          ConfigTableFieldTYPE ctft = null;
          ctft = (ConfigTableFieldTYPE)tdb.getTableLine(fieldId).getColumnOrDefault("TYPE");
          types.add(ctft.getType());
        }

        hqd = new HeadQtrBodyData(names,types);

        qcomm = new QtrCommandData(QtrStreamUtils.getBasicQtrCommandBindings(3),FinalRecord.ZERO, hqd );


        qw.writeCommand(qcomm);

        // rekordy spelniajace filtr adresata (bez filtra wszystkie)
        while (zmianyTab.isCurrent())
        {
          recS = zmianyTab.get();
          // Each row is tested with the recipient's condition evaluated over that row's values.
          // With no filter, every row is written.
          AutFunBool val = tree != null ? (AutFunBool)tree.evalTree(new AutFunEvaluator(tdb,recS)) : new AutFunBool(true);
          if (val.booleanValue())
          {
            // Rows are written as read, with no control fields, and recCnt becomes this section's
            // RECCOUNT.
            qw.writeCommand(QtrStreamUtils.createCommand_Rec(recS,qcomm));
            recCnt++;
          }
          if (mp!=null) bar.inc();
          zmianyTab.next();
        }

        qw.writeCommand(QtrStreamUtils.createCommand_TableEnd(recCnt));
        recCnt = 0;

        zmianyTab.dispose();
        if(mp!=null)  bar.stop();
      }

      qw.writeCommand(QtrStreamUtils.createCommand_FileEnd());
      qw.close();

      // send file
      boolean sent = fe.sendFile(f.getAbsolutePath(),rcpts.getRecord(i).getString("DEST"),rcpts.getRecord(i).getLong("TO_CLASS") != 0);
      if (sent)
      {
        tr.acceptTransaction();
        filesDone++;
      }
      else
        lastStatus = STATUS_FAILED;
      // tr is accepted only after a good send and disposed in either case. A new one is opened
      // only if another recipient follows.
      tr.dispose();
      if (i + 1 < rcpts.getSize())
        tr = Application.app.getBaseTabDefBlock(TransferAgent.transferFilterTableName).getBaseNode().createTransaction();
      appendInfo(" * * * ");
    }

    appendInfo("\n" + Application.app.translate("QDDS","Wysłano poprawnie %s z %s plików. ","" + filesDone,""+rcpts.getSize()));
    BaseNode.setUpdatersEnabled(true);
    BaseNode.setMultiBasesEnabled(true);
    logger.closeLogWins();
  }

  // warunek filtru eksportu dla danej tabeli i adresata, null jesli brak filtru
  private AutFunTree getFilterAutFunTree(Transaction tr, String rcp, String tableName)
  {
    Table filter = tr.openTable(TransferAgent.transferFilterTableName,Array.createArray("TABLE","DEST","ID"));
    Record sr = new Record();
    sr.put("TABLE",tableName);
    sr.put("DEST",rcp);
    if(filter.search(sr))
    {
      String s = filter.get().getString("COND");

      ConfigTableFieldAUTFUN c = new ConfigTableFieldAUTFUN();
      c.readDefinition(new BasicTokenizer(s));
      AutFunTree afTree = c.getTree();

      filter.dispose();

      return afTree;
    }
    else
    {
      filter.dispose();
      return null;
    }
  }
}
