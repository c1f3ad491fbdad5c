/*
 * Runs a printout described by the definition record def. It first shows a printer-parameter form
 * built from a copy of the DRUKARKI table definition, with fields hidden, made read-only or preset
 * according to the TARGET, RANGE, XLS_EXPORT and PRINT_TYPE entries. It then passes the accepted
 * settings either to QtStarter for a graphical printout or to a THTMLLauncher for a THTML or
 * plain-text printout. runPrintLauncher wraps _runPrintLauncher, which calls runEditParams first
 * and stops if it returns null. forceTHTMLparams and forceQtParams only take effect when called
 * before running, because their flags are read during the run.
 */
package qline.print;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.AutFunBool;
import qline.basics.AutFunString;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.Pair;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.browser.BrowserWindow;
import qline.browser.TableSource;
import qline.config.ConfigTableFieldVIS;
import qline.config.SyntaxErrorException;
import qline.config.TabDefinitionBlock;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.File;
import qline.qtenberg.QtStarter;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.relations.ParentRelationData;
import qline.scm.ModalParent;
import qline.thtml.THTMLLauncher;
import qline.thtml.ThtmlProgerssBarException;

public class PrintOutLauncher {
	
	/**
	 * Keys read from the printout definition record def.
	 */
	public static final String PARAM_TARGET = "TARGET";
	public static final String PARAM_RANGE = "RANGE";
	public static final String PARAM_XLS_EXPORT = "XLS_EXPORT";
	public static final String PARAM_PRINT_TYPE = "PRINT_TYPE";	
	public static final String PARAM_ADDITIONAL_PARAMS = "ADDITIONAL_PARAMS";	
	public static final String PARAM_TEXT_SRC = "TEXT_SRC";
	public static final String PARAM_THTML_SRC = "THTML_SRC";
	public static final String PARAM_QTENBERG_SRC = "QTENBERG_SRC";
	public static final String PARAM_DST = "DST";
	public static final String PARAM_EDITPARAM = "EDITPARAM";
	public static final String PARAM_SRC_ENCODING = "SRC_ENCODING";
	public static final String PARAM_DST_ENCODING = "DST_ENCODING";
	public static final String PARAM_VIEWER = "VIEWER";
	/**
	 * Names both the table definition used to build the parameter form and the system record that
	 * keeps the last accepted printer settings.
	 */
	private static final String TAB_DRUKARKA = "DRUKARKI";

	private ModalParent mp;
	private Window parentWindow;
	/**
	 * As cast in _runPrintLauncher, A holds a TabDefinitionBlock, B the current record and C a
	 * Transaction; the whole triplet may be null.
	 */
	private Triplet trip;
	private ReadOnlyRecord def;	
	private THTMLLauncher launcher;
	/**
	 * When set, readActionParams replaces the launcher variables with forcedTHTMLparams right
	 * after createEditParams.
	 */
	private boolean forceTHTMLparams = false;
	private ReadOnlyRecord forcedTHTMLparams;
	/**
	 * When set, forcedQtParams is copied into the graphical printout's parameters on top of
	 * ADDITIONAL_PARAMS.
	 */
	private boolean forceQtParams = false;
	private ReadOnlyRecord forcedQtParams;
	
	public PrintOutLauncher(ModalParent mp, Window parentWindow, Triplet trip, ReadOnlyRecord def) {
		this.mp = mp;
		this.parentWindow = parentWindow;
		this.trip = trip;
		this.def = def;		
		// One launcher serves the whole run, so the XLS_EXPORT and XLS_FILE variables set in
		// runEditParams are still there when the THTML printout runs.
		launcher = new THTMLLauncher();
		
	}
	
	public void forceTHTMLparams(ReadOnlyRecord params) {
		forceTHTMLparams = true;
		forcedTHTMLparams= params;
	}
	
	public void forceQtParams(ReadOnlyRecord params) {
		forceQtParams = true;
		forcedQtParams= params;
	}
	
	/**
	 * Stores a new VIS value in the column of the field's line. The comment in runEditParams gives
	 * the meaning of 1 and 2.
	 */
	private void setVisibleState(TabDefinitionBlock tab, String fieldId, int state) {
		ConfigTableFieldVIS visc = new ConfigTableFieldVIS(state); 
		tab.getTableLine(fieldId).putColumn("VIS", visc);		
	}
	
	private void hideFields(TabDefinitionBlock tab, ReadOnlyArray arr) {
		// Each element of arr is taken as a field id and hidden.
		for (int i=0; i<arr.getSize(); i++)
			setVisibleState(tab, arr.getString(i), 1);
	}
	
	private ReadOnlyRecord runEditParams() {
		// The VIS changes below are made on this copy, not on the definition held by the config
		// holder.
		TabDefinitionBlock tab = Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(TAB_DRUKARKA).createDeepTabDefCopy();

		final Array printerfields = new Array();
		printerfields.add("KOD");
		printerfields.add("DRIVER");
		printerfields.add("PL");
		printerfields.add("PORT");
		printerfields.add("LEFTMARGIN");
		printerfields.add("FRAME");
		printerfields.add("KOD");
		printerfields.add("CHANGE");
		
		// Holds the last accepted settings. When none exist, the form starts from an empty record.
		ReadOnlyRecord rr = Application.app.getParamsEngine().getSystemRecord(TAB_DRUKARKA, true);
		
		Record record = rr == null ? new Record() : new Record(rr);
		
		boolean tton = def.getString(PARAM_TEXT_SRC, "").length() > 0;
		boolean qton = def.getString(PARAM_QTENBERG_SRC, "").length() > 0;
		boolean thon = def.getString(PARAM_THTML_SRC, "").length() > 0;
		String xlsexport_mode = def.getString(PARAM_XLS_EXPORT, "FALSE");
		// Any XLS_EXPORT value other than FALSE enables export. For example, ONLY_FILE sets
		// export, exportonly and exportfile all true, while FILE sets export and exportfile only.
		boolean export = xlsexport_mode.equals("FALSE") ? false : true; 
			
		boolean exportonly = xlsexport_mode.equals("ONLY") || xlsexport_mode.equals("ONLY_FILE");
		boolean exportfile = xlsexport_mode.equals("FILE") || xlsexport_mode.equals("ONLY_FILE");
		String target = def.getString(PARAM_TARGET, "FALSE");
		boolean targetpreview = target.equals("PREVIEW");
		boolean targetprint = target.equals("PRINT");
		boolean targetselect = target.equals("SELECT");
		// Any TARGET value other than PREVIEW, PRINT or SELECT, including the default FALSE,
		// counts as off and hides the destination field.
		boolean targetoff = !targetpreview && !targetprint && !targetselect;
		String print = def.getString(PARAM_RANGE, "FALSE");
		boolean printcurrent = print.equals("CURRENT");
		boolean printselected = print.equals("SELECTED");
		boolean printselect = print.equals("SELECT");
		boolean printoff = print.equals("FALSE");
		// PRINT_TYPE defaults to SELECT, and only the value FALSE hides the print-type fields.
		String printtype = def.getString(PARAM_PRINT_TYPE,"SELECT");	
		boolean hideprinttype = printtype.equals("FALSE");
		
		// A definition may name a text source or a THTML source, but not both.
		if (tton && thon)
			Basic.error("Dual text source files in printout definition:"+def);		
		
		// visibility states: 1 hides a field, 2 shows it read-only
		if (!qton) {
			// Without a Qtenberg source, print type 0 is preset and shown read-only;
			// _runPrintLauncher sends type 0 down the THTML or text path.
			setVisibleState(tab, "QTENBERG_EDIT", 1);
			setVisibleState(tab, "PRINT_TYPE", 2);
			record.put("PRINT_TYPE", 0);
		}
		
		// With neither a text nor a THTML source, print type 1 is forced, overriding the 0 set
		// just above. For example, if all three sources are empty, PRINT_TYPE becomes 1 and
		// _runPrintLauncher shows the "no graphical printout" message.
		if (!thon && !tton) {
			hideFields(tab, printerfields);
			setVisibleState(tab, "PRINT_TYPE", 2);
			record.put("PRINT_TYPE", 1);
		}
		
		if (!export)
			setVisibleState(tab, "XLSEXPORT", 1); 

		// Export-only hides every printer-related field, the print type, the destination and the
		// export switch.
		if (exportonly) {
			hideFields(tab, printerfields);				
			setVisibleState(tab, "PRINT_TYPE", 1);
			setVisibleState(tab, "PRINT_GIF", 1);
			setVisibleState(tab, "DESTINATION", 1);
			setVisibleState(tab, "XLSEXPORT", 1);
		}
				
		// A raw copy of the browser's table source is opened in selected mode. If positioning on
		// its first row leaves no current row, the range falls back to the current record.
		if (parentWindow instanceof BrowserWindow) {
			TableSource source = ((BrowserWindow)parentWindow).getTableSource().createRawCopy();
			source.getSelectionManager().setSelectedMode(true);
			source.openTable();
			Table t = source.getTable();
			t.setFirst();
			if (!t.isCurrent()) {
				printselect = false;
				printselected = false;
				printcurrent = true;
			}
			// The copy is disposed once the check is done, so only the browser's own source stays
			// open.
			source.disposeTable();
		}
		
		// The range field (STRUMIEN) is editable only when RANGE is SELECT and hidden when RANGE
		// is FALSE. CURRENT presets it to 0 and SELECTED presets it to 1.
		if (!printselect)
			setVisibleState(tab, "STRUMIEN", 2);
		
		if (printoff)
			setVisibleState(tab, "STRUMIEN", 1);
		
		if (printcurrent)
			record.put("STRUMIEN", 0);
		
		if (printselected)
			record.put("STRUMIEN", 1);
		
		// The destination field follows the same scheme: editable only for SELECT, hidden when
		// off, preset to 0 for PREVIEW and 1 for PRINT.
		if (!targetselect)
			setVisibleState(tab, "DESTINATION", 2);
		
		if (targetoff)
			setVisibleState(tab, "DESTINATION", 1);
		
		if (targetpreview)
			record.put("DESTINATION", 0);
		if (targetprint)
			record.put("DESTINATION", 1);
		if (hideprinttype) {
			setVisibleState(tab, "PRINT_TYPE", 1);
			setVisibleState(tab, "PRINT_GIF", 1);
		}
		
		RecordEditTabDefBlock recDef = new RecordEditTabDefBlock(tab);
		RecordEditWindow recEd = new RecordEditWindow(recDef, false, RecordEditWindow.EDIT_STATUS_INSERT, parentWindow);
		// Resets the export variables before the form opens, so export stays off unless the
		// export-only branch below turns it on.
		launcher.setVariable("XLS_EXPORT",AutFunBool.FALSE);
		launcher.setVariable("XLS_FILE",new AutFunString(""));
		record.put("QTENBERG_FILE", def.getString(PARAM_QTENBERG_SRC, ""));
		
		recEd.setRecord(record);
		
		ParentRelationData parrel = new ParentRelationData();
		// The launcher's variable record is handed to the form's parent relation data as
		// additional info.
		parrel.setAdditionalInfo(launcher.getVariables());
		recDef.setParentRelationData(parrel);
		
		ReadOnlyRecord result = record;
		// The form is skipped only when exporting only with RANGE FALSE; in that case the preset
		// record is used as is.
		if (!exportonly || !printoff) {
			recEd.runCenter(mp, parentWindow);			
			result = recEd.getResult();
		}
		// Export-only asks for a target file through the XLS_EXPORT form, and cancelling it makes
		// the whole method return null. For example, E_FILE "report" with an empty E_PATH resolves
		// report.xls against the working directory, while E_PATH "out" gives out/report.xls.
		if (exportonly && result!=null) {
			ReadOnlyRecord xrec = RecordEditWindow.runRecordEdit(null, mp, "XLS_EXPORT", new Record(), RecordEditWindow.EDIT_STATUS_INSERT);
			if (xrec!=null) {
				Record temp = new Record(result);
				String file;
				if (xrec.getString("E_PATH","").equals(""))
				{
					File f = new File(xrec.getString("E_FILE") + ".xls");
					file = f.getAbsolutePath();
				}
				else
					file = xrec.getString("E_PATH")+ '/' + xrec.getString("E_FILE") + ".xls";	

				launcher.getVariables().put("XLS_FILE", new File(file).getAbsolutePath());
				launcher.getVariables().put("XLS_EXPORT", AutFunBool.TRUE);
				
			} else
				result = null;
		}
		// The accepted settings are saved so the form offers them next time; a cancelled form
		// saves nothing.
		if (result!= null)
			Application.app.getParamsEngine().putSystemRecord(TAB_DRUKARKA, result, true);
		
		return result;
	}
	
	/**
	 * Builds the launcher parameters from def and fills in defaults: DST becomes
	 * "%localpath%dysk.prn", VIEWER becomes QLINE_TEXTVIEW, and both encodings become MAZOVIA.
	 */
	private ReadOnlyRecord setTHTMLPrintInParams(ReadOnlyRecord rec) {
		Record params = new Record();
		params.put(PARAM_DST, def.getString(PARAM_DST)==null ? "%localpath%dysk.prn" : def.getString(PARAM_DST));	
		String viewer = def.getString(PARAM_VIEWER);		
		viewer = (viewer==null) ? "QLINE_TEXTVIEW" : viewer ;
		// The XLS_VIEWER value is replaced by ExcelPath from the station config, then from the
		// application params, and falls back to an empty string.
		if (viewer.equals("XLS_VIEWER"))			
			viewer =Application.app.getStationConfig().getString("ExcelPath", 
					Application.app.getAppParams().getString("ExcelPath", ""));
		params.put(PARAM_VIEWER, viewer);
		params.put(PARAM_SRC_ENCODING, def.getString(PARAM_SRC_ENCODING)==null ? "MAZOVIA" : def.getString(PARAM_SRC_ENCODING));
		params.put(PARAM_DST_ENCODING, def.getString(PARAM_DST_ENCODING)==null ? "MAZOVIA" : def.getString(PARAM_DST_ENCODING));
		params.put(PARAM_EDITPARAM, def.getString(PARAM_EDITPARAM));	
		params.put("SRC", def.getString(PARAM_THTML_SRC));

		return params.makeFinal();		
	}	

	/**
	 * Copies the parameter record into the launcher and passes the form result as the print
	 * settings. Forced THTML variables are applied after createEditParams, and the viewer and
	 * encoding setters run afterwards.
	 */
	private void readActionParams(ReadOnlyRecord rec, ModalParent mp, ReadOnlyRecord result) {
		launcher.setSource(rec.getString("SRC"));	
		launcher.setDestination(rec.getString("DST"));
		launcher.setPrint(result.makeFinal());
		launcher.createEditParams(rec.getString("EDITPARAM"), mp);
		if (forceTHTMLparams)
			launcher.setVariables(forcedTHTMLparams);
		launcher.setViewer(rec.getString("VIEWER"));
		launcher.setSrcEncoding(rec.getString("SRC_ENCODING"));
		launcher.setDstEncoding(rec.getString("DST_ENCODING"));	
		launcher.setPrintParamName(TAB_DRUKARKA);
	}

	/**
	 * Syntax errors, Errors and ClassCastExceptions print their stack trace, release the
	 * launcher's transaction and writer, and show a "printout definition error" message. A
	 * progress-bar exception only releases them, with no message. Other runtime exceptions
	 * propagate to the caller.
	 */
	public void runPrintLauncher() {	
		Throwable ex = null;
		try {			
			_runPrintLauncher();
		} catch(SyntaxErrorException e) {
			ex = e;
		} catch(Error e) {
			ex = e;
		} catch(ClassCastException e) {
			ex = e;
		} catch(ThtmlProgerssBarException e) {
			launcher.disposeTransaction();
			launcher.closeLauncherWriter();			
		}
		if (ex != null) {
			ex.printStackTrace();
			launcher.disposeTransaction();
			launcher.closeLauncherWriter();			
			Application.app.messageBox(mp, Application.app.translate("QLINE", "Komunikat"), 
				Application.app.translate("QLINE", "Błąd w definicji wydruku"), MessageWindow.STYLE_OK);
		}		
	}
	
	/**
	 * Print type 0 or 2 takes the THTML or text path, and any other value takes the graphical
	 * Qtenberg path.
	 */
	public void _runPrintLauncher() {	
		ReadOnlyRecord result = runEditParams();
		ReadOnlyRecord additional_params = def.getFinalRecord(PARAM_ADDITIONAL_PARAMS);
		// FinalRecord.ZERO stands in for a missing ADDITIONAL_PARAMS so the code below needs no
		// null test.
		if (additional_params==null) additional_params = FinalRecord.ZERO;
		if (result == null)
			return;
		int destination = result.getInt(PARAM_PRINT_TYPE, 0);
		if (destination != 0 && destination != 2) {
			String name = def.getString(PARAM_QTENBERG_SRC, "");
			if (!name.equals("")) {
				Record params = new Record(additional_params);
				if (forceQtParams) {
					forcedQtParams.copyTo(params);				
				}
				// Outside a browser, the current record from trip is passed to QtStarter under the
				// name of trip's table definition.
				if (!(parentWindow instanceof BrowserWindow)) {
					if (trip != null && trip.getA() != null) {
						ReadOnlyRecord current = (ReadOnlyRecord)trip.getB();
						TabDefinitionBlock tab = (TabDefinitionBlock) trip.getA();						
						QtStarter.setCurrentRecord(params, current, tab.getName());
					} 
				}
			
				// DESTINATION 0 opens a preview; any other value prints directly.
				if (result.getInt("DESTINATION",0)==0)
					QtStarter.runPrintPreview(mp, parentWindow, name, params);
				else
					QtStarter.runFastPrint(mp, parentWindow, name, params);
			}
			else{
				 // Reached when the print type selects graphical output but the definition names
				 // no Qtenberg source.
				 Application.app.messageBox(mp, Application.app.translate("QLINE", "Komunikat"),
					Application.app.translate("QLINE", "Nie zdefinowano wydruku graficznego"), MessageWindow.STYLE_OK);
			}
		}
		else {
			// THTML path: the transaction from trip.C (which may be null) and a CURREC Pair of
			// trip's A and B are set before the run. ADDITIONAL_PARAMS are applied after
			// setPrintParams, so they override same-named variables. The transaction is disposed
			// before the output is delivered.
			if (def.getString(PARAM_THTML_SRC, "").length() != 0) {
				launcher.setParentWindow(parentWindow);
				Transaction tTrans = null;
				if (trip != null) {
					tTrans =  (Transaction)trip.getC();
					launcher.setVariable("CURREC", new Pair(trip.getA(), trip.getB()));
				}
				launcher.createTransaction(tTrans);
				readActionParams(setTHTMLPrintInParams(def),mp, result);
				launcher.setPrintParams();
				launcher.setVariables(additional_params);
				launcher.run(mp);				
				launcher.disposeTransaction();
				launcher.runTHTMLDestiny(mp);
			}
			else {
				// Text path: nothing is generated. After the parameters are set up, the
				// destination is replaced by the TEXT_SRC file, which runTHTMLDestiny then
				// delivers.
				launcher.setParentWindow(parentWindow);
				readActionParams(setTHTMLPrintInParams(def),mp, result);
				launcher.setPrintParams();
				launcher.setDestination(def.getString(PARAM_TEXT_SRC, ""));
				launcher.runTHTMLDestiny(mp);
			}
		}
	}
	
}
