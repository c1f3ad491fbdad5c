/*
 * Runs a configured data export into a QTR file. The constructor reads a parameter file holding a
 * default file name, named export definitions and section definitions. The chosen export's options
 * pick the format, the base node and the sections to write. A run opens the base node and the
 * writer, writes a file-start command, and exports each section through QtrCfgSectionExporter
 * inside one shared transaction. The transaction is committed and the file-end command written
 * only if the error manager saw no error. Entry parameters feed %p(name) substitution and section
 * choice. Afterwards the log is shown and an import of the new file may run.
 */
package qline.qtr.cfgexport;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Time;
import qline.config.BasicTokenizer;
import qline.config.Config;
import qline.config.Tokenizer;
import qline.database.BaseNode;
import qline.database.BaseNodeManager;
import qline.database.MultiBasesManager;
import qline.database.TableGroupTransaction;
import qline.database.Transaction;
import qline.io.FileUtil;
import qline.qtr.EmptyQtrBodyData;
import qline.qtr.QtrCommandData;
import qline.qtr.QtrExporter;
import qline.qtr.QtrFormatCheck;
import qline.qtr.QtrImporter;
import qline.qtr.QtrStreamUtils;
import qline.qtr.QtrWriter;
import qline.qwindows.MessageWindow;
import qline.qwindows.WinProcessCommunicator;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;
import qline.qtr.QtrReader;

public class QtrCfgExporter
{
  public static final String COLUMN_IMPORTORDER = "IMPORTORDER";
  public static final String COLUMN_AUTOINC = "AUTOINC";
  public static final String COLUMN_AFTER_ADD = "AFTER_ADD";
  public static final int ALL = 0;
  public static final int SELECTED = 1;
  public static final int NARROWED = 2;
  /**
   * Section definitions keyed by name. Each name listed in the export's SECTIONS is looked up
   * here.
   */
  private FinalRecord sections;
  private FinalRecord params;
  /**
   * Null until askParams or doExport(pcomm, record) sets it. expandString reads it whenever a
   * string contains %p.
   */
  private FinalRecord entryParams;
  private String exportName;
  private Transaction tr;
  private QtrWriter qw;
  private String filename;
  private boolean compress;
  private boolean xml;
  private boolean unicode;
  private boolean updaters;
  private boolean multibases;
  private boolean sectionChoosing;
  private String checking_func;
  private BaseNode baseNode = null;
  /**
   * -1 means no node is open; closeBaseNode puts both fields back to this state.
   */
  private int baseNodeType = -1;
  private QtrCfgErrorAndMessageManager emm;

  public QtrCfgExporter(String exportName, String paramsFileName)
  {
    FinalRecord recpar = (FinalRecord) Config.read(paramsFileName);
    // The top-level FileName, or export.qtr if absent. The startExport methods later replace it
    // with the export's own expanded FileName when that one is set.
    filename = recpar.getString("FileName", "export.qtr");
    this.exportName = exportName;
    params = recpar.getFinalRecord("Exports").getFinalRecord(exportName);
    if (params == null)
    {
      Basic.error("Eksport \"" + exportName + "\" doesn't exist!");
    }
    sections = recpar.getFinalRecord("Sections");
    readFileOptions(params);
    // The log always goes to logs/last-export.log, the same path showReport opens. Building an
    // exporter wipes the previous report.
    emm=new DefaultQtrCfgErrorAndMessageManager("logs/last-export.log");
  }

  /**
   * Date, time and name tokens are expanded first. Then every %p(ident) is replaced with the entry
   * parameter ident, or with nothing if it is missing. For example, out_%p(BRANCH).qtr with
   * BRANCH=7 gives out_7.qtr, and gives out_.qtr with no BRANCH. Each pass removes all copies of
   * one placeholder, so the loop ends once no %p is left.
   */
  private String expandString(FinalRecord params, String toConvert)
  {
    toConvert = FileUtil.expandCurrentDateTimeAndName(toConvert, exportName);
    // each %p(name) is replaced with the value of the entry parameter "name"
    while (toConvert.indexOf("%p") != -1)
    {
      int ind = toConvert.indexOf("%p");
      Tokenizer tokenizer = new BasicTokenizer(toConvert.substring(ind + 2));
      tokenizer.test(18);
      String ident = tokenizer.testIdent();
      tokenizer.dispose();
      String toReplace = "%p(" + ident + ")";
      String dstString = entryParams.get(ident) == null ? "" : entryParams.get(ident).toString();
      toConvert = StringUtil.replace(toConvert, toReplace, dstString);
    }
    return toConvert;
  }

  private void readFileOptions(FinalRecord exportParams)
  {
    // Only the exact strings YES or ON turn an option on. UPDATERS defaults to on and every other
    // flag defaults to off.
    compress = params.getString("COMPRES", "NO").equals("YES");
    xml = params.getString("XML", "NO").equals("YES");
    unicode = params.getString("UNICODE", "NO").equals("YES");
    sectionChoosing = params.getString("SECTION_CHOOSING", "OFF").equals("ON");
    updaters = params.getString("UPDATERS", "ON").equals("ON");
    multibases = params.getString("MULTIBASES", "OFF").equals("ON");
    checking_func = params.getString("CHECKING_FUNC");
  }

  private boolean openBaseNode(ProcessCommunicator pcomm)
  {
    baseNode = Application.app.getDefaultBaseNode();
    // When BASENODE names the default node type, that node is used and no connection is made.
    // Otherwise the node is started, and a failure is reported through pcomm and returns false.
    baseNodeType = BaseNodeManager.getBaseNodeType(params.getString("BASENODE", "DEFAULT"));
    if (baseNodeType != Application.app.getDefaultBaseNodeType())
    {
      pcomm.setTitle("Wyszukiwanie serwera");
      pcomm.startInfo("Proszę czekać");

      try
      {
        Application.app.getBaseNodeManager().initBaseNode(baseNodeType);
      } catch (Throwable e)
      {
        e.printStackTrace();
        pcomm.addError("Problem z połączeniem:" + e.getMessage());
        pcomm.stop();
        pcomm.showMessage("Nie mogę się połączyć z serwerem Q-Toragi 3000!");
        pcomm.showErrors();
        return false;
      }
      pcomm.stop();
      baseNode = Application.app.getBaseNodeManager().getBaseNode(baseNodeType);
      // When SRC_MULTIBASES is set, a MultiBasesManager is built from it. It gets a one-field
      // record: the first narrowFields name mapped to the expanded SRC_MULTIBASES_VALUE.
      FinalRecord mbDefs = params.getFinalRecord("SRC_MULTIBASES");
      if (mbDefs != null)
      {
        String mbmValue = expandString(params, params.getString("SRC_MULTIBASES_VALUE"));
        FinalRecord mbmRec = Record.createOneElementRecord(mbDefs.getArray("narrowFields").getString(0), mbmValue).makeFinal();
        new MultiBasesManager(mbDefs, mbmRec, baseNodeType);
      }
    }
    return true;
  }


  private void closeBaseNode()
  {
    // Only a node that openBaseNode started itself is shut down and has its multibases cleared;
    // the default node stays up.
    if (baseNodeType != Application.app.getDefaultBaseNodeType())
    {
      Application.app.getBaseNodeManager().shutDownBaseNode(baseNodeType);
      BaseNode.clearMultiBases(baseNodeType);
    }
    baseNode = null;
    baseNodeType = -1;
  }

  private void copyFileOption(Record options, String fname)
  {
    if (params.get(fname) != null)
    {
      options.put(fname, params.get(fname));
    }
  }

  public boolean openExporter(ProcessCommunicator pcomm)
  {
    // The base node is opened first, so a connection failure leaves no export log entry and no
    // output file.
    if (!openBaseNode(pcomm))
      return false;
    emm.startExport(exportName,filename);
    if (xml)
    {
      qw = QtrFormatCheck.openQtrXMLWriter(filename);
    } else
    {
      qw = QtrFormatCheck.openQtrWriter(filename, compress, unicode);
    }
    // These options become the attributes of the file-start command. PROGRAM and COMPANY fall back
    // to QtrExporter's values when the export does not set them.
    Record options = new Record();
    options.put("VERSION", 5000);
    copyFileOption(options, "QTR_PROCESS");
    copyFileOption(options, "DESC");
    copyFileOption(options, "WARNING");
    copyFileOption(options, "PROGRAM");
    if (options.get("PROGRAM") == null)
      options.put("PROGRAM", QtrExporter.readProgram());
    copyFileOption(options, "COMPANY");
    if (options.get("COMPANY") == null)
      options.put("COMPANY", QtrExporter.readCompany());
    options.put("DATE", Date.getCurrent().toString());
    options.put("TIME", Time.getCurrentDST().toString());
    options.put("UPDATERS", updaters ? "ON" : "OFF");
    options.put("MULTIBASES", multibases ? "ON" : "OFF");
    if (checking_func != null)
      options.put("CHECKING_FUNC", checking_func);
    qw.writeCommand(new QtrCommandData(
        QtrStreamUtils.getBasicQtrCommandBindings(QtrReader.COMMAND_FILE), options.makeFinal(),
        EmptyQtrBodyData.EMPTY_BODY_DATA));
    tr = baseNode.createTransaction();
    // Every section shares this one wrapped transaction, so the export is committed or dropped as
    // a whole.
    tr = new TableGroupTransaction(tr);
    return true;
  }

  public void closeExporter()
  {
    // The commit and the file-end command both depend on no error having been logged. On failure
    // the transaction is only disposed, and the file is closed without an end command.
    if (emm.isErrorFree())
      tr.acceptTransaction();
    tr.dispose();
    if (emm.isErrorFree())
      qw.writeCommand(QtrStreamUtils.createCommand_FileEnd());
    qw.close();
    emm.stopExport();
    emm.logFileName(filename);
    // The node is closed last, after the transaction using it has been disposed.
    closeBaseNode();
  }

  public boolean exportSections(ProcessCommunicator pcomm)
  {
    FinalArray exportSections = this.params.getFinalArray("SECTIONS");
    // With section choosing on, only sections whose entry parameter equals 1 are kept, in their
    // listed order; a missing parameter counts as 0. For example, SECTIONS [A,B,C] with A=1 and
    // C=0 leaves [A].
    if (sectionChoosing && entryParams!=null)
    {
        Array arr = new Array();
        for (int i = 0; i < exportSections.getSize(); i++)
        {
          String sName = exportSections.getString(i);
          if (entryParams.getInt(sName, 0) == 1)
            arr.add(sName);
        }
        exportSections = arr.makeFinal();
      }
      return exportSections(pcomm,exportSections);
  }

  public boolean exportSections(ProcessCommunicator pcomm,FinalArray section_list)
  {
    for (int i = 0; i < section_list.getSize(); i++)
    {
      FinalRecord section = sections.getFinalRecord(section_list.getString(i));
      exportSection(pcomm,section,section_list.getString(i));
    }
    // This reflects every error since startExport, not only the errors from these sections.
    return emm.isErrorFree();
  }


  public void exportSection(ProcessCommunicator pcomm,FinalRecord expParamRec,String sectionName)
  {
    // Each section gets a new section exporter that shares the transaction, the writer and the
    // error manager. Its log lines fall between startSection and stopSection.
    QtrCfgSectionExporter qcse = new QtrCfgSectionExporter(expParamRec, sections, entryParams);
    qcse.setErrorAndMessageManager(emm);
    emm.startSection(sectionName);
    TabdefAndTable tt = qcse.openTable(tr);
    pcomm.setTitle("Trwa eksport " + exportName + " - tabela: " + qcse.getBaseName());
    qcse.exportTable(tr, pcomm, tt, qw, null);
    emm.stopSection();
  }

  /**
   * To capture the export start, the replacement must be set before openExporter, which calls
   * startExport on it.
   */
  public void setErrorAndMessageManager(QtrCfgErrorAndMessageManager emm)
  {
    this.emm=emm;
  }

  private boolean askParams(ModalParent mp)
  {
    // With no PARAMS form the run goes on and entryParams stays as it was. Otherwise the form
    // opens in insert mode, and closing it without a record stops the export.
    String params_name = params.getString("PARAMS");
    if (params_name == null)
      return true;
    Record r = RecordEditWindow.runRecordEdit(tr, mp, params_name, FinalRecord.ZERO, RecordEditWindow.EDIT_STATUS_INSERT);
    if (r == null)
      return false;
    entryParams = r.makeFinal();
    return true;
  }

  public void showReport(ProcessCommunicator pcomm)
  {
    pcomm.showTextFile("logs/last-export.log");
  }

  /**
   * The interactive path asks for entry parameters and then shows a confirmation dialog before
   * exporting.
   */
  public void doExport(ModalParent mp)
  {
    if (!askParams(mp))
    {
        return;
    }
    startExport(new WinProcessCommunicator(mp),mp);
  }

  /**
   * The non-interactive path takes the given parameters, asks no questions and keeps the file name
   * relative.
   */
  public void doExport(ProcessCommunicator pcomm, ReadOnlyRecord entryParams)
  {
    this.entryParams = entryParams.makeFinal();
    startExport(pcomm);
  }

  private void startExport(ProcessCommunicator pcomm,ModalParent mp)
  {
    filename = expandString(params, params.getString("FileName", filename));
    // The name is made absolute using the working directory with backslashes turned into slashes.
    // It is then split at the last slash for the dialog, so C:\work with out.qtr shows file
    // out.qtr in directory C:/work.
    String name = System.getProperty("user.dir").replace("\\".toCharArray()[0], "/".toCharArray()[0])+"/"+filename;
filename= name;
    String fileName = name.subSequence(name.lastIndexOf("/") + 1, name.length()).toString();
    String dir = name.subSequence(0, name.lastIndexOf("/")).toString();
    int n = Application.app.messageBox(mp, "Potwierdzenie eksportu danych", "Eksport zostanie wykonany do pliku:\n" + fileName + "\n\n w katalagu:\n" + dir +
        "\n\nCzy chcesz kontynuować?",
                                       MessageWindow.STYLE_OK_CANCEL, MessageWindow.YES);
   // A dialog result of MessageWindow.CANCEL leaves before the node or file is opened.
   if (n == MessageWindow.CANCEL)
     return;
   if (!openExporter(pcomm))
     return;
   exportSections(pcomm);
   closeExporter();
   showReport(pcomm);
   // The import runs only when the communicator holds no errors, and runImport then checks the
   // error manager as well.
   if (!pcomm.hasErrors())
     runImport(pcomm);
  }

  private void startExport(ProcessCommunicator pcomm)
  {
    filename = expandString(params, params.getString("FileName", filename));
    if (!openExporter(pcomm))
      return;
    exportSections(pcomm);
    closeExporter();
    showReport(pcomm);
    if (!pcomm.hasErrors())
      runImport(pcomm);
  }

  public void runImport(ProcessCommunicator pcomm)
  {
    // Any RUN_IMPORT value other than exactly NO, including YES, starts an import of the file just
    // written.
    if (!emm.isErrorFree() || params.getString("RUN_IMPORT", "NO").equals("NO"))
      return;
    QtrImporter qimp = new QtrImporter();
    qimp.doImport(getFileName(), pcomm);
  }

  public String getFileName()
  {
    return filename;
  }
}
