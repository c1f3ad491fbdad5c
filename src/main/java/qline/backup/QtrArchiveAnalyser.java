package qline.backup;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;
import qline.menu.MenuWindow;
import qline.qtr.QtrAnalyserResult;
import qline.qtr.QtrImporter;
import qline.qtr.QtrTableInfoObject;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

/**
 * Klasa do obslugi przycisków w oknach wyboru archiwów QTR oraz analizy archiwów QTR.
 *
 */
public class QtrArchiveAnalyser extends DefaultMenuActionFunction {
	private static final String QTRANALYSER_TABLES = "QTRANALYSER_TABLES";
  private static final String QTRANALYSER_EDIT = "QTRANALYSER_EDIT";
  private static final String QTRANALYSER_TABLE_FIELD_NAME = "NAME";
  private static final String QTRANALYSER_TABLE_FIELD_AUTOINC = "AUTOINC";
  private static final String QTRANALYSER_TABLE_FIELD_IMPORTTYPE = "IMPORTTYPE";
  private static final String QTRANALYSER_TABLE_FIELD_RECCOUNT = "RECCOUNT";

  public QtrArchiveAnalyser() {
   	super();
   }

  private String error = null;
  private ProcessCommunicator pcom;
  private Record analysis;

  /**
   * args is not used. The communicator wraps mp and is passed to the import stream opened in run.
   */
  public void setParams(ModalParent mp, Window parentWindow, FinalRecord args) {
		pcom = new WinProcessCommunicator(mp);
    this.parentWindow = parentWindow;
  }

  /**
   * The menu's form of setParams: the communicator is made here too.
   */
  public void setParams(ModalParent mp, Window parentWindow, MenuWindow mw, FinalRecord args) {
    super.setParams(mp, parentWindow, mw, args);
    pcom = new WinProcessCommunicator(mp);
  }

  /**
   * Wykonywane, gdy wciśnięty zostanie przycisk analizy archiwum w oknie wyboru archiwum
   */
  public void run() {
    String filename = Application.app.requestFile(Application.app.translate("QLINE","Wskaż archiwum QTR"));
    // A null file name ends the run without any analysis.
    if(filename == null) return;
    run(filename);
    if (error == null) RecordEditWindow.runRecordEdit(null, mp, QTRANALYSER_EDIT, analysis, RecordEditWindow.EDIT_STATUS_VIEW);
  }

  /**
   * Analiza wskazanego archiwum QTR
   */
  public void run(String filename) {
    QtrImporter qimp = new QtrImporter();
    qimp.openImportStream(filename, pcom);
    TabDefinitionBlock tabdef = Application.app.getTabDefinitionBlock(QTRANALYSER_EDIT); // pole edycyjne dla wyniku analizy

    QtrAnalyserResult qar = pcom.hasErrors() ? null : qimp.analyseQtr(mp); // analiza - sam proces

    // error is set again by every analysis, when the archive could not be read or analysed; callers
    // read it through getError after run returns.
    error = pcom.hasErrors() ? Application.app.translate("QLINE", "Wyst\u0105pi\u0142y b\u0142\u0119dy:") : null;
    if (error == null) {
      loadMemoryTable(qar);

      // Zbieramy wyniki analizy w rekordzie
      Record r = new Record();
	    r.put("MULTIBASES", getListVal(tabdef, "MULTIBASES", qar.getMultiBases()));
	    r.put("UPDATERS", getListVal(tabdef, "UPDATERS", qar.getUpdaters()));
      r.put("DATE", tabdef.parseString("DATE", qar.getDate()));
      analysis = r;

    } else
      pcom.showErrors();
  }

  /** Utworzenie pamięciowej tabeli zawierającej informację archiwach QTR
   *
   * @param qar wynik analizy archiwum QTR, zawierający informacje o wszystkich tabelach w archiwum
   */
  private void loadMemoryTable(QtrAnalyserResult qar)
  {
    BaseTabDefBlock btabdef = Application.app.getBaseTabDefBlock(QTRANALYSER_TABLES);
    TabDefinitionBlock tabdef = btabdef.getTabDefinitionBlock();
    Transaction tr = btabdef.getBaseNode().createTransaction();
    Table t = tr.openTable(QTRANALYSER_TABLES, "ID");
		// The memory table is emptied first so it holds only the tables of the archive just
		// analysed.
		t.deleteTable();

    // One row per table in the archive: name, import type and autoinc as list ids, and the record
    // count.
    for (int i = 0; i < qar.getTableCount(); i++)
    {
      QtrTableInfoObject qtio = qar.getTableInfoObject(i);
      Record r = t.newRecord();
      r.put(QTRANALYSER_TABLE_FIELD_NAME,qtio.getBaseName());
      r.put(QTRANALYSER_TABLE_FIELD_IMPORTTYPE,getListVal(tabdef, QTRANALYSER_TABLE_FIELD_IMPORTTYPE, qtio.getImportType()));
      r.put(QTRANALYSER_TABLE_FIELD_AUTOINC,getListVal(tabdef,QTRANALYSER_TABLE_FIELD_AUTOINC, qtio.getAutoInc()));
      r.put(QTRANALYSER_TABLE_FIELD_RECCOUNT,qtio.getRecordCount());
      t.add(r);
    }
    // The table is released before the transaction it was opened in.
    t.dispose();
    tr.dispose();
  }

  /** Pobranie wartości ID z listy
   *
   */
    private Long getListVal(TabDefinitionBlock tabdef, String fieldId, String value)
    {
      // Null becomes an empty string before parsing. The parsed value is cast to Long, so the
      // field must be a list that yields Long ids.
      if (value == null) value = "";
      return ((Long)tabdef.parseString(fieldId, value));
    }

  public String getError() {
    return error;
  }

}
