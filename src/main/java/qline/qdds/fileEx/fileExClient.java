/*
 * Exchanges files with an HTTP service on behalf of one unit: sendFile uploads a file and then
 * authorizes it, recvFile lists waiting messages, downloads each into a local dump directory and
 * acknowledges it, and setFirst/next/isFile/getFile/deleteFile walk the dumped files as a cursor.
 * Every request follows the same path: build args, record them with reqInfo, open the phase URL
 * through the HTTPClient, then resInfo parses the plain-text reply into params and status, and
 * status(int) turns the outcome into a message and a boolean. The fields args, doc, params and
 * status hold the state of the last request, so overlapping calls on one instance overwrite each
 * other's state. The cursor must be started with setFirst before next, isFile or deleteFile are
 * used.
 */
package qline.qdds.fileEx;

import java.io.File;
import java.io.FilenameFilter;

import qline.application.Application;
import qline.application.ParamsEngineAbstract;
import qline.application.ParamsEngineFile;
import qline.basics.Array;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.HashTable;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.http.Document;
import qline.http.HTTPClient;
import qline.http.protocol.Parameter;
import qline.io.IOException;
import qline.qdds.Logger;

public class fileExClient {
  /**
   * Holds unit code, password, optional unit id and the URLs of the five request phases, looked up
   * by the CFG_ keys below.
   */
  protected ReadOnlyRecord cfg;
  private HTTPClient       hc;
  protected Logger         logger;
  protected boolean        log            = false;
  /**
   * True only when the configuration has a unitId other than -1; the id is then sent as sndid or
   * rcvid.
   */
  protected boolean        checkUID       = false;
  /**
   * Human-readable transcript of all steps; appendInfo appends each message plus a newline, and a
   * null value turns the transcript off.
   */
  protected Param          info;
  protected Array          args;
  /**
   * Parsed reply of the most recent request; status below is its STATUS entry.
   */
  protected HashTable      params;
  private Document         doc;
  protected String         status;
  /**
   * Files from the last recvFile run that passed download, size check and acknowledgement;
   * recvFile resets it at its start.
   */
  protected Array          files;
  protected String         currentFile    = null;
  protected int            currentNo;
  /**
   * Paths of the form RECV_DIR/name seen so far, in the order readFiles added them; currentNo
   * indexes it and currentFile is null once the cursor is exhausted.
   */
  protected Array          localfiles     = null;
  
  public static final Logger DEFAULT_LOGGER = new Logger("fileEx.log");
  public static String       RECV_DIR       = "_fileExDump";
  protected static String    RECV_FILES_PREFIX = "recv";
  
  /**
   * Accepts only names starting with the prefix, which is also the name recvFile gives every
   * downloaded file.
   */
  protected static final FilenameFilter RECV_FILES_FILTER = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      return name.startsWith(RECV_FILES_PREFIX);
    }
  };

  /**
   * Orders dump files by the number after the prefix, so recv9 comes before recv10, where plain
   * string order would put recv10 first; a suffix that does not parse counts as 0.
   */
  private static final Compare RECV_FILES_SEQ_COMPARE = new Compare() {
    public int compare(Object l, Object r) {
      if (l instanceof String && r instanceof String) {
        long lid;
        try {
          lid = Long.parseLong(((String)l).substring(RECV_FILES_PREFIX.length()));
        } catch (Throwable e) {
          lid = 0;
        }
        long rid;
        try {
          rid = Long.parseLong(((String)r).substring(RECV_FILES_PREFIX.length()));
        } catch (Throwable e) {
          rid = 0;
        }
        return compLong(lid, rid);
      } else
        return compNull(l, r);
    }
  };
  
  // status...........................................................................
  public final static int STATUS_OK                   = 0;
  /**
   * Codes passed to status(int), which maps each to a transcript message and a success flag.
   */
  public final static int STATUS_UNKNOWN              = 1;
  public final static int STATUS_HTTP_ERROR           = 2;
  public final static int STATUS_AUTH_FAILED          = 3;
  public final static int STATUS_RECIPIENT_NOT_FOUND  = 4;
  public final static int STATUS_FILE_NOT_FOUND       = 5;
  public final static int STATUS_NOT_IN_SCHEDULE      = 6;
  public final static int STATUS_NO_MSGS              = 7;
  public final static int STATUS_PARSE_ERROR          = 8;
  public final static int STATUS_LOCAL_WRITE_ERROR    = 9;
  public final static int STATUS_SIZES_MISMATCH       = 10;
  
  // file with fileEx config
  public static final String FILE_FILEEX_CFG             = "fileex.txt";
  // sections
  public static final String SECTION_FILEEX            = "fileExConfig";
  public static final String SECTION_IDENTIFICATION    = "identification";
  // values in SECTION_FILEEX
  public static final String CFG_UNIT      = "unitCode";
  public static final String CFG_PASS      = "unitPass";
  public static final String CFG_UID       = "unitId";
  public static final String CFG_SEND1     = "sendPhase1";
  public static final String CFG_SEND2     = "sendPhase2";
  public static final String CFG_RECV1     = "recvPhase1";
  public static final String CFG_RECV2     = "recvPhase2";
  public static final String CFG_RECV3     = "recvPhase3";

  /**
   * Uses the given record directly as the configuration.
   */
  public fileExClient(ReadOnlyRecord cfg) {
    init(cfg);
  }
  
  /**
   * Copies the values of both config sections into one record, so unit data and phase URLs can
   * come from one file.
   */
  public fileExClient(String cfgFile) {
    ParamsEngineAbstract parEngine = new ParamsEngineFile(cfgFile);
    Record cfg = new Record();
    parEngine.getParam(SECTION_FILEEX).copyTo(cfg);
    parEngine.getParam(SECTION_IDENTIFICATION).copyTo(cfg);
    init(cfg);
  }

  /**
   * Takes phase URLs from the file's fileEx section, and uses the given unit code and password
   * instead of any in that section.
   */
  public fileExClient(String unit, String pass, String cfgFile) {
    ParamsEngineAbstract parEngine = new ParamsEngineFile(cfgFile);
    Record cfg = new Record(parEngine.getParam(SECTION_FILEEX));
    cfg.put(CFG_UNIT, unit);
    cfg.put(CFG_PASS, pass);
    init(cfg);
  }

  /**
   * Leaves cfg and the HTTP client unset; sending, receiving and setLogger all need them.
   */
  public fileExClient() {}
  
  private void init(ReadOnlyRecord cfg) {
    this.cfg = cfg;

    checkUID = cfg.getLong(CFG_UID, -1) != -1;
    
    hc = new HTTPClient();
    // Starts the transcript as an empty string so appendInfo always has a value to append to.
    info = new Param(new String());
    
    log("fileExClient started");
  }
  
  /**
   * Turns logging on and shares the logger with the HTTP client, so request-level and transcript
   * messages go to the same log.
   */
  public void setLogger(Logger logger) {
    this.logger = logger;
    hc.setLogger(logger);
    log = true;
  }
  
  /**
   * Replaces the transcript target; passing null stops transcript collection while logging
   * continues.
   */
  public void setInfoParam(Param info) {
    this.info = info;
  }

  public Param getInfoParam() {
    return info;
  }

  /**
   * Phase one uploads the file with the sender's credentials; a null recipient is sent as an empty
   * string, and toClass renames the recipient parameter to rcptcl. Returns true only when both
   * phases report OK.
   */
  public boolean sendFile(String file, String rcpt, boolean toClass) {
      args = new Array();
      if (rcpt == null)
        rcpt = new String();

      args.add(new Parameter("snd", cfg.getString(CFG_UNIT)));
      args.add(new Parameter("sndpass", cfg.getString(CFG_PASS)));
      if (checkUID)
        args.add(new Parameter("sndid", String.valueOf(cfg.getLong(CFG_UID))));

      args.add(new Parameter("rcpt"+(toClass?"cl":""), rcpt));

      args.add(new Parameter("file", new qline.io.File(file)));

      appendInfo(Application.app.translate("QDDS", "Wysyłanie pliku"));
      reqInfo();

      doc = hc.open(cfg.getString(CFG_SEND1), args);

      appendInfo(Application.app.translate("QDDS", "Odpowiedz HTTP:")+" "+doc.getInfo()+" ("+doc.getStatus()+")");

      if (!doc.isOk())
        return status(STATUS_HTTP_ERROR);

      resInfo();
      
      // The sentinel compared last is what parseParams stores when the reply had no STATUS line or
      // a malformed table.
      if (!status.equalsIgnoreCase("OK")) {
        if (status.equalsIgnoreCase("AUTH_FAILED"))
          return status(STATUS_AUTH_FAILED);
        else if (status.equalsIgnoreCase("RECIPIENT_NOT_FOUND"))
          return status(STATUS_RECIPIENT_NOT_FOUND);
        else if (status.equalsIgnoreCase("FILE_NOT_FOUND"))
          return status(STATUS_FILE_NOT_FOUND);
        else if (status.equalsIgnoreCase("NOT_IN_SCHEDULE"))
          return status(STATUS_NOT_IN_SCHEDULE);
        else if(status.equalsIgnoreCase("<nieznany>"))
          return status(STATUS_PARSE_ERROR);
        else
          return status(STATUS_UNKNOWN);
      }

      // Phase two identifies the upload by the MSGID from phase one's reply and sends the reply's
      // KEY passed through Resolver.resolve.
      args = new Array();
      args.add(new Parameter("id", params.get("MSGID").toString()));

      args.add(new Parameter("rsk", Resolver.resolve(params.get("KEY").toString())));

      appendInfo(Application.app.translate("QDDS", "Autoryzacja wysłanego pliku"));
      reqInfo();

      doc = hc.open(cfg.getString(CFG_SEND2), args);
      
      appendInfo(Application.app.translate("QDDS", "Odpowiedz HTTP:")+" "+doc.getInfo()+" ("+doc.getStatus()+")");

      if (!doc.isOk())
        return status(STATUS_HTTP_ERROR);

      resInfo();
      
      if (!status.equalsIgnoreCase("OK")) {
        // A reply of NO_ARGS is reported as a connection problem.
        if (status.equalsIgnoreCase("NO_ARGS"))
         return status(STATUS_HTTP_ERROR);
        else if (status.equalsIgnoreCase("BAD_ID")||status.equalsIgnoreCase("BAD_RSK"))
          return status(STATUS_AUTH_FAILED);
        else if(status.equalsIgnoreCase("<nieznany>"))
          return status(STATUS_PARSE_ERROR);
        else
          return status(STATUS_UNKNOWN);
      }
      
      return status(STATUS_OK);
  }

  /**
   * Restarts the cursor: ensures the dump directory exists, lists files already there, and asks
   * the server for new ones only when none are found locally.
   */
  public void setFirst() {
    currentFile = null;
    prepareDir(RECV_DIR);
    localfiles = new Array();
    readFiles(RECV_DIR);
    currentNo = 0;
    if (localfiles.getSize()==0) {
      recvFile(RECV_DIR);
      readFiles(RECV_DIR);
    }
    if (localfiles.getSize()>0)
      currentFile = localfiles.getString(currentNo);
  }
  
  /**
   * Advances to the next known file; past the end it downloads more and rescans. New names are
   * appended after the old ones, so currentNo already points at the first new entry, for example
   * index 3 after three earlier files.
   */
  public void next() {
    if (currentFile == null)
      return;
    
    currentNo++;
    
    if (currentNo<localfiles.getSize()) {
      currentFile = localfiles.getString(currentNo);
    } else {
      recvFile(RECV_DIR);
      if (readFiles(RECV_DIR))
        currentFile = localfiles.getString(currentNo);
      else
        currentFile = null;
    }
  }

  /**
   * When the current file has vanished from disk, restarts with setFirst and reports whether
   * anything is available after the rescan.
   */
  public boolean isFile() {
    if (currentFile == null)
      return false;
    
    qline.io.File f = new qline.io.File(currentFile);
    
    if (f.exists())
      return true;
    else {
      setFirst();
      if (currentFile!=null)
        return true;
      else
        return false;
    }
  }
  
  public String getFile() {
    return currentFile;
  }

  /**
   * Moves on to the next file even when delete returns false or throws SecurityException.
   */
  public void deleteFile() {
    qline.io.File f = new qline.io.File(currentFile);
    boolean ok = false;
    try {
      ok = f.delete();
    } catch (SecurityException e) {
      ok = false;
    }
    next();
  }
  
  /**
   * Lists RECV_DIR, sorts by numeric suffix and appends names not yet present (compared
   * case-insensitively), returning true only if at least one was added. Earlier names are kept
   * even after deletion, so cursor indexes stay stable.
   */
  protected boolean readFiles(String dir) {
    qline.io.File f = new qline.io.File(RECV_DIR);

    ReadOnlyArray filteredfiles = f.getList(RECV_FILES_FILTER);  
    Array newfiles = new Array(filteredfiles);
    
    newfiles.sort(RECV_FILES_SEQ_COMPARE);
    
    if (localfiles==null)
      localfiles = new Array();
    
    boolean somethingNew = false;
    
    for (int i=0; i<newfiles.getSize(); i++) {
      // Built the same way as stored entries, so the duplicate check compares like with like.
      String name = new StringBuilder(RECV_DIR).append("/").append(newfiles.getString(i)).toString();
      boolean found = false;
      for (int j=0; j<localfiles.getSize(); j++)
        if (localfiles.getString(j).equalsIgnoreCase(name)) {
          found = true;
          break;
        }
      if (!found) {
        localfiles.add(name);
        somethingNew = true;
      }
    }
    
    return somethingNew;
  }
  
  /**
   * Succeeds at once for a writable directory; otherwise tries mkdirs, which fails for an existing
   * directory, so an unwritable one is reported as an error.
   */
  protected boolean prepareDir(String dir) {

    qline.io.File f = new qline.io.File(dir);

    if (!(f.isDirectory() && f.canWrite())) {
      if (!f.mkdirs()) {
        appendInfo(Application.app.translate("QDDS", "Nie udało się utworzyć lokalnego katalogu:")+" "+dir+", "+Application.app.translate("QDDS", "lub nie można do niego pisać")+"\n");
        return false;
      }
      appendInfo(Application.app.translate("QDDS", "Utworzono katalog:")+" "+dir+"\n");
    }
    return true;
  }
  
  /**
   * Phase one lists waiting messages; each is then downloaded (phase two) and acknowledged (phase
   * three). Returns true for no messages or when every message succeeded.
   */
  private boolean recvFile(String dir) {
    files = new Array();

    if (!prepareDir(dir))
      return false;
    
    args = new Array();

    args.add(new Parameter("rcv", cfg.getString(CFG_UNIT)));
    args.add(new Parameter("rcvpass", cfg.getString(CFG_PASS)));
    if (checkUID)
      args.add(new Parameter("rcvid", String.valueOf(cfg.getLong(CFG_UID))));

    appendInfo(Application.app.translate("QDDS", "Sprawdzanie czy na serwerze czekają wiadomości"));
    reqInfo();

    doc = hc.open(cfg.getString(CFG_RECV1), args);

    appendInfo(Application.app.translate("QDDS", "Odpowiedz HTTP:") +" "+doc.getInfo()+" ("+doc.getStatus()+")");

    if (!doc.isOk())
      return status(STATUS_HTTP_ERROR);

    resInfo();
    
    boolean ok = false;

    // NO_MSGS goes through status(STATUS_NO_MSGS), which returns true.
    if (!status.equalsIgnoreCase("OK")) {
      if (status.equalsIgnoreCase("AUTH_FAILED"))
        return status(STATUS_AUTH_FAILED);
      else if (status.equalsIgnoreCase("NO_MSGS"))
        return status(STATUS_NO_MSGS);
      else if (status.equalsIgnoreCase("NOT_IN_SCHEDULE"))
        return status(STATUS_NOT_IN_SCHEDULE);
      else if(status.equalsIgnoreCase("<nieznany>"))
        return status(STATUS_PARSE_ERROR);
      else
        return status(STATUS_UNKNOWN);
    }

    // The message list must parse as a table; parseArray returns null for a table with no entries,
    // so that case is also a parse error.
    if (params.get("MSGS") == null)
      return status(STATUS_PARSE_ERROR);

    Array msgs = (Array)params.get("MSGS");

    final int msgCnt = msgs.getSize();

    appendInfo(Application.app.translate("QDDS", "Na serwerze czeka %s wiadomosc(i)", ""+msgCnt));

    int recvCnt = 0;
    ok = true;
    boolean errorOccured = false;

    // ok carries the previous message's result: a failure is recorded in errorOccured here, since
    // continue skips the rest of the body, and the last message is checked after the loop.
    for (int i=0; i<msgCnt; i++) { // downloading one by one
        
      if (!ok)
          errorOccured = true;

      ok = true;

      // download

      args = new Array();

      args.add(new Parameter("rcv", cfg.getString(CFG_UNIT)));

      args.add(new Parameter("id", msgs.getRecord(i).getString("id")));

      args.add(new Parameter("rsk", Resolver.resolve(msgs.getRecord(i).getString("key"))));

      appendInfo("\n"+Application.app.translate("QDDS", "Autoryzacja i pobieranie pliku nr")+" "+(i+1));
      reqInfo();

      // The local name is recv plus the server's id; isInDir requires the canonical parent to be
      // the dump directory, so an id containing path separators such as ../x is rejected.
      String file = "recv"+msgs.getRecord(i).getString("id");
      file = new qline.io.File(RECV_DIR).getPath()+"/"+file;

      if (!isInDir(new qline.io.File(RECV_DIR).getPath(), file)) {
        ok = status(STATUS_PARSE_ERROR);
        continue;
      }

      int res = 0;

      try {
        res = hc.download(cfg.getString(CFG_RECV2), args, file);
      } catch (IOException e) {
        // A local write failure skips this message and goes on with the next.
        ok = status(STATUS_LOCAL_WRITE_ERROR);
        continue;
      }

      appendInfo(Application.app.translate("QDDS", "Odpowiedz HTTP:") +" "+res+" ("+Document.getReasonPhrase(res)+")");

      // A non-200 answer leaves ok false, so the size check and acknowledgement are skipped.
      if (res != 200)
        ok = status(STATUS_HTTP_ERROR);

      if (ok) {
        // check files size
        qline.io.File dwn = new qline.io.File(file);
        
        System.out.println("plik: "+dwn.getName()+" size="+dwn.getLength());
        System.out.println(Integer.parseInt(msgs.getRecord(i).getString("size")));

        // Compares the downloaded length with the size from the listing; on mismatch the file is
        // deleted so the cursor never offers it.
        if (dwn.getLength() != Integer.parseInt(msgs.getRecord(i).getString("size"))) {
          ok = status(STATUS_SIZES_MISMATCH);
          dwn.delete();
          continue;
        }

        // acknowledge

        args = new Array();

        args.add(new Parameter("rcv", cfg.getString(CFG_UNIT)));

        args.add(new Parameter("id", msgs.getRecord(i).getString("id")));

        args.add(new Parameter("rsk", Resolver.resolve(msgs.getRecord(i).getString("key"))));

        appendInfo(Application.app.translate("QDDS", "Potwierdzanie pobrania pliku nr")+" "+(i+1));
        reqInfo();

        // Acknowledgement; the reply is parsed even after an HTTP failure, and its status then
        // sets ok.
        doc = hc.open(cfg.getString(CFG_RECV3), args);

        appendInfo(Application.app.translate("QDDS", "Odpowiedz HTTP:")+" "+doc.getInfo()+" ("+doc.getStatus()+")");

        if (!doc.isOk())
          ok = status(STATUS_HTTP_ERROR);

        resInfo();

        if (!status.equalsIgnoreCase("OK")) {
          if (status.equalsIgnoreCase("BAD_ID"))
            ok = status(STATUS_AUTH_FAILED);
          else if (status.equalsIgnoreCase("BAD_RSK"))
            ok = status(STATUS_AUTH_FAILED);
          else
            ok = status(STATUS_UNKNOWN);
        }
        
        // count file
        if (ok) {
          // Only fully acknowledged files enter files; a correctly sized file whose
          // acknowledgement failed still stays in the dump directory and is listed by readFiles.
          recvCnt++;
          files.add(dwn);
          appendInfo(Application.app.translate("QDDS", "Plik ściągnięty poprawnie"));
        }
      }
    }

    // Records a failure of the last message, which the loop-top check never saw.
    if (!ok)
      errorOccured = true;

    appendInfo(new StringBuilder("\n").append(Application.app.translate("QDDS", "Ściągnięto poprawnie %s z %s wiadomości", ""+recvCnt, ""+msgCnt)).toString());

    return !errorOccured;
  }
  
  public Array getReceivedFiles() {
    return files;
  }
  
  /**
   * Splits at the first dot and tries base, then name01.ext, name02.ext and so on until nameUsed
   * is false; for example a.txt taken gives a01.txt. The counter is zero-padded to two digits and
   * grows to three after 99.
   */
  private String prepareName(String base, Array used) {
    String name;
    String ext;
    if (base.indexOf('.') == -1) {
      name = new String(base);
      ext = new String("");
    } else {
      name = base.substring(0, base.indexOf('.'));
      ext = base.substring(base.indexOf('.'));
    }
    String postfix = "01";
    String file = name.concat(ext);
    
    while (nameUsed(file, used)) {
      file = name.concat(postfix).concat(ext);
      postfix = new Integer(Integer.parseInt(postfix)+1).toString();
      if (postfix.length()<2)
        postfix = new StringBuilder("0").append(postfix).toString();
    }
    
    return file;
  }
  
  /**
   * Compares canonical paths, so . and .. segments and symbolic links are resolved before
   * checking; any IOException counts as outside.
   */
  private static boolean isInDir(String dir, String file) {
    try {
      File base = new File(dir).getCanonicalFile();
      File parent = new File(file).getCanonicalFile().getParentFile();
      return base.equals(parent);
    } catch (java.io.IOException e) {
      return false;
    }
  }

  /**
   * Case-insensitive match against the names of the File objects in used.
   */
  private boolean nameUsed(String name, Array used) {
    for (int i=0; i<used.getSize(); i++)
      if (((qline.io.File)used.get(i)).getName().equalsIgnoreCase(name))
        return true;
    return false;
  }
  
  /**
   * Every message goes both to the transcript, when set, and to the logger, when logging is on.
   */
  private void appendInfo(String msg) {
    if (info != null)
      info.set(new StringBuilder(info.getString("")).append(msg).append('\n').toString());
    log(msg);
  }
  
  private void reqInfo() {
    appendInfo(Application.app.translate("QDDS", "Wysyłanie żądania HTTP do serwera..."));
    appendInfo(new StringBuilder("    ").append(Application.app.translate("QDDS", "parametry:")).append(" ").append(showArgs(args)).toString());
  }
  
  /**
   * Must run after doc holds a reply; status is never null afterwards because parseParams preloads
   * a sentinel STATUS.
   */
  private void resInfo() {
    params = parseParams(new String(doc.getContent()));
    status = (String)params.get("STATUS");
    appendInfo(new StringBuilder(Application.app.translate("QDDS", "Odpowiedz fileEx:")).append(" ").append(status).toString());
    appendInfo(new StringBuilder("    ").append(Application.app.translate("QDDS", "parametry:")).append(" ").append(showParams(params)).toString());
    appendInfo("");
  }

  protected void log(String msg) {
    if (log)
      logger.log(msg);
  }

  /**
   * Appends the message for the code; only STATUS_OK and STATUS_NO_MSGS return true, and unlisted
   * codes, including STATUS_UNKNOWN, use the default message.
   */
  protected boolean status(int s) {
    switch (s) {
      case STATUS_OK:

        appendInfo(Application.app.translate("QDDS", "Operacja zakończona pomyślnie"));
        return true;

      case STATUS_HTTP_ERROR:

        appendInfo(Application.app.translate("QDDS", "Błąd: Wystąpiły problemy z połączeniem z serwerem HTTP. Sprawdź czy masz działające połączenie z siecią i czy serwer odpowiada."));
        return false;

      case STATUS_AUTH_FAILED:

        appendInfo(Application.app.translate("QDDS", "Błąd: Niepowodzenie podczas autoryzacji. Sprawdź czy masz aktualne hasło dostępu i algorytm kodujący klucz."));
        return false;

      case STATUS_RECIPIENT_NOT_FOUND:

        appendInfo(Application.app.translate("QDDS", "Błąd: Niepoprawny odbiorca pliku. Sprawdź czy masz aktualne dane o innych jednostkach."));
        return false;

      case STATUS_FILE_NOT_FOUND:

        appendInfo(Application.app.translate("QDDS", "Błąd: Serwer nie odebrał pliku. Może to być spowodowane zbyt dużą wielkością pliku."));
        return false;

      case STATUS_NOT_IN_SCHEDULE:

        appendInfo(Application.app.translate("QDDS", "Błąd: Serwer nie zezwolił na wykonanie operacji, gdyż nie zgadza się z terminarzem. Upewnij się czy masz uprawnienia do wysyłania/odbierania w tej chwili. Sprawdź również czy serwer pokazuje prawidłową godzinę i datę."));
        return false;

      case STATUS_NO_MSGS:

        appendInfo(Application.app.translate("QDDS", "Nie ma plików do odebrania."));
        return true;

      case STATUS_PARSE_ERROR:

        appendInfo(Application.app.translate("QDDS", "Niezrozumiała odpowiedź serwera."));
        return false;

      case STATUS_LOCAL_WRITE_ERROR:
        appendInfo(Application.app.translate("QDDS", "Błąd podczas zapisywania do lokalnego pliku."));
        return false;
        
      case STATUS_SIZES_MISMATCH:
        appendInfo(Application.app.translate("QDDS", "Błąd: Plik został ściągnięty, ale ma nieprawidłową długość."));
        return false;

      default:

        appendInfo(Application.app.translate("QDDS", "Nieokreślony błąd"));
        return false;
    }
  }
  
  // HELPER METHODS...................................................................

  // parsing params
  private static HashTable parseParams(String str) {
    // Reads key: value lines, after stripping HTML tags, until a --- line or the end. parsed is
    // the character offset of line l-1, used to locate braces in the raw string. For STATUS: OK
    // followed by MSGS: {id:5,key:k,size:10;} the result is STATUS=OK and MSGS holding one record
    // with id 5, key k and size 10.
    int parsed = 0, l=0; HashTable ht = new HashTable(); ht.put("STATUS", "<nieznany>");
    String line = null;
    do {
      if (l>0) parsed += getLine(str, l-1).length()+1;
      if ((line = getLine(str, l++))==null) break;
      if (line.equalsIgnoreCase("---")) break;
      line = cutHTML(line);
      int sep;
      if ((sep=line.indexOf(':'))==-1) continue;
      String key = line.substring(0,sep).trim();
      if (line.indexOf('{')!=-1) {
        int open = str.indexOf('{', parsed);
        int close = str.indexOf('}', parsed);
        // A value spanning braces becomes an Array; a missing or misplaced closing brace resets
        // STATUS to the sentinel and stops parsing.
        if (open != -1 && close != -1 && open <= close) { // this is table
          Array arr = parseArray(str.substring(open, close+1));
          ht.put(key, arr);
          // When the table spans lines, skips them up to the one holding the closing brace; the
          // next loop pass then adds that line's length to parsed.
          if (getLine(str, l-1).indexOf('}')==-1) {
            parsed += getLine(str, l-1).length()+1;
            while ((line = getLine(str, l++)).indexOf('}')==-1) {
              parsed += line.length()+1;
            }
          }
        } else { ht.put("STATUS", Application.app.translate("QDDS", "<nieznany>")); break; }
      } else {
        // Plain values are whatever follows the first colon, trimmed.
        String val = line.substring(sep+1).trim();
        ht.put(key, val);
      }
    } while (line!=null);
    return ht;
  }
  /**
   * Parses the text between the first opening and closing braces: entries separated by semicolons,
   * fields by commas, each field name:value. A field without a colon ends that entry; entries
   * without fields are dropped, and null is returned when none remain.
   */
  private static Array parseArray(String str) {
    final char SEP = ',';
    final char EOL = ';';
    final char EQU = ':';
    Array arr = new Array();
    StringUtil body = new StringUtil(str.substring(str.indexOf('{')+1,str.indexOf('}')));
    String line; int l = 1;
    do {
        // getWord0 is called with 1-based indexes here, hence l starting at 1.
        if ((line = body.getWord0(l++,EOL,null))==null) break;
        StringUtil lineSU = new StringUtil(line);
        int f = 1; int sep;
        String field;
          Record r = new Record();
        do {
            if ((field = lineSU.getWord0(f++,SEP,null))==null) break;
            if ((sep=field.indexOf(EQU))==-1) break;
            String name = field.substring(0,sep).trim();
            String val = field.substring(sep+1).trim();
            r.put(name, val);
        } while (field!=null);
          if (r.getFields().getSize()>0)
              arr.add(r);
    } while (line!=null);
    return arr.getSize()>0?arr:null;
  }
  /**
   * Maps a 0-based line index to getWord0's 1-based one; returns null past the last line and
   * re-splits the whole string on every call.
   */
  private static String getLine(String str, int i) {
    return new StringUtil(str).getWord0(i+1,'\n',null);
  }
  /**
   * Repeatedly removes tag-like spans: a <...> pair is cut out, a lone > drops everything up to
   * it, a lone < drops everything from it, and > before < keeps only the text between. For example
   * <b>STATUS</b>: OK becomes STATUS: OK.
   */
  private static String cutHTML(String str) {
    String line = new String(str);
    StringUtil lineSU = new StringUtil(line);
    while (true) {
      int left = line.indexOf('<');
      int right = line.indexOf('>');
      if (left == -1 && right == -1)
        return line;
      if (left == -1)
        line = line.substring(right+1);
      else if (right == -1)
        line = line.substring(0, left);
      else if (left != -1 && right != -1) {
        if (left < right)
          line = line.substring(0, left)+line.substring(right+1);
        else
          line = line.substring(right+1, left);
      }
    }
  }
  /**
   * Leaves out STATUS, which resInfo prints on its own, and shows tables only by their entry
   * count.
   */
  private static String showParams(HashTable ht) {
    if (ht==null) return "";
    FinalArray keys = ht.getKeys(); FinalArray vals = ht.getValues();
    String s = ""; int k = 0;
    for (int i=0;i<keys.getSize();i++) {
      if(keys.get(i).toString().equalsIgnoreCase("STATUS")) continue;
      Object val = vals.get(i); String valStr;
      if (val instanceof Array)
        valStr = Application.app.translate("QDDS", "tablica")+"["+((Array)val).getSize()+"]";
      else
        valStr = val.toString();
      s+=((k++==0)?"":", ")+keys.get(i).toString()+"="+valStr;
    }
    return s;
  }
  /**
   * Joins each argument's string form with commas for the transcript.
   */
  private static String showArgs(Array arr) {
    if (arr==null) return "";
    String s = ""; 
    for (int i=0;i<arr.getSize();i++)
      s+=((i==0)?"":", ")+arr.get(i);
    return s;
  }
}
