/*
 * Lets the user choose a QTR archive, analyses it and shows the result: one row per table goes
 * into the QTRANALYSER_TABLES table, and the file-level options go into a view-only record edit
 * window. A single ProcessCommunicator collects errors from both opening and analysing, and if any
 * were reported they are shown instead of the window. List-type fields are stored as the Long that
 * the table definition parses from the raw string.
 */
package qline.qtr;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

/**
 * Qtr Archive analyser action function.<br>
 */
public class QtrArchiveAnalyser extends DefaultMenuActionFunction {
	private static final String QTRANALYSER_TABLES = "QTRANALYSER_TABLES";
	private static final String QTRANALYSER_EDIT = "QTRANALYSER_EDIT";
	private static final String QTRANALYSER_TABLE_FIELD_NAME = "NAME";
	private static final String QTRANALYSER_TABLE_FIELD_AUTOINC = "AUTOINC";
	private static final String QTRANALYSER_TABLE_FIELD_IMPORTTYPE = "IMPORTTYPE";
	private static final String QTRANALYSER_TABLE_FIELD_RECCOUNT = "RECCOUNT";
	private String error = null;

	/**
	 * Set modal parent for window
	 * 
	 * @param mp
	 *            modal parent
	 * @param parentWindow
	 *            window parent
	 * @param args
	 *            menu action function params (may be null)
	 */
	public void setParams(ModalParent mp, Window parentWindow, FinalRecord args) {
		this.mp = mp;
		this.parentWindow = parentWindow;
	}

	@Override
	public void run() {
		// Returning on null lets a cancelled file dialog end the action without opening anything.
		String filename = Application.app.requestFile(Application.app.translate(
				"QLINE", "Wska\u017c archiwum QTR"));
		if (filename == null)
			return;
		run(filename);
	}
	
	public void run(String filename) {
		QtrImporter qimp = new QtrImporter();
		ProcessCommunicator pcom = new WinProcessCommunicator(mp);
		qimp.openImportStream(filename, pcom);
		TabDefinitionBlock tabdef = Application.app
				.getTabDefinitionBlock(QTRANALYSER_EDIT);
		// Analysis only runs if the stream opened without errors; otherwise qar stays null.
		QtrAnalyserResult qar = pcom.hasErrors() ? null : qimp.analyseQtr(mp);
		// hasErrors is checked again so that errors reported during analysis also lead to
		// showErrors, which keeps a failed or null result from reaching the window.
		if (!pcom.hasErrors()) {
			loadMemoryTable(qar);
			Record r = new Record();
			r.put("MULTIBASES", getListVal(tabdef, "MULTIBASES", qar.getMultiBases()));
			r.put("UPDATERS", getListVal(tabdef, "UPDATERS", qar.getUpdaters()));
			r.put("DATE", tabdef.parseString("DATE", qar.getDate()));
			RecordEditWindow.runRecordEdit(null, mp, QTRANALYSER_EDIT, r, RecordEditWindow.EDIT_STATUS_VIEW);
		} else {
			pcom.showErrors();
		}
	}

	private void loadMemoryTable(QtrAnalyserResult qar) {
		BaseTabDefBlock btabdef = Application.app.getBaseTabDefBlock(QTRANALYSER_TABLES);
		TabDefinitionBlock tabdef = btabdef.getTabDefinitionBlock();
		Transaction tr = btabdef.getBaseNode().createTransaction();
		Table t = tr.openTable(QTRANALYSER_TABLES, "ID");
		// Clearing the table first makes each analysis replace the previous rows instead of adding
		// to them.
		t.deleteTable();
		for (int i = 0; i < qar.getTableCount(); i++) {
			QtrTableInfoObject qtio = qar.getTableInfoObject(i);
			Record r = t.newRecord();
			r.put(QTRANALYSER_TABLE_FIELD_NAME, qtio.getBaseName());
			r.put(QTRANALYSER_TABLE_FIELD_IMPORTTYPE, getListVal(tabdef,
					QTRANALYSER_TABLE_FIELD_IMPORTTYPE, qtio.getImportType()));
			r.put(QTRANALYSER_TABLE_FIELD_AUTOINC, getListVal(tabdef,
					QTRANALYSER_TABLE_FIELD_AUTOINC, qtio.getAutoInc()));
			r.put(QTRANALYSER_TABLE_FIELD_RECCOUNT, qtio.getRecordCount());
			t.add(r);
		}
		// The table is disposed before the transaction that opened it.
		t.dispose();
		tr.dispose();
	}

	/**
	 * A null value becomes an empty string before parsing, so a missing option is parsed like a
	 * blank entry; the parsed value must be a Long or the cast fails.
	 */
	private Long getListVal(TabDefinitionBlock tabdef, String fieldId, String value) {
		if (value == null)
			value = "";
		return (Long) tabdef.parseString(fieldId, value);
	}

	public String getError() {
		return error;
	}
}
