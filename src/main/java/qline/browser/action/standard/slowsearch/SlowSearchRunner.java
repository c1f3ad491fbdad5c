/*
 * Drives an interactive search over the browser's table. A parameter dialog is built from the
 * SLOW_SEARCH_PARAMS_WINDOW definition, with the browser's field names offered as a choice list. A
 * checker is chosen by search type, and the table is walked row by row from the current row in the
 * chosen direction, wrapping at the ends. The walk stops on a match or after one full lap. The
 * dialog reappears after each search, and every accepted dialog replaces settings, which
 * getChecker, stepTable and the checkers read. It stops when the dialog is cancelled, or when
 * close-if-found is set and a match was found.
 */
package qline.browser.action.standard.slowsearch;

import qline.application.Application;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.browser.BrowserWindow;
import qline.config.BasicTokenizer;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableFieldNAME;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.Table;
import qline.qwindows.MessageWindow;
import qline.qwindows.ModalInfoWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

public class SlowSearchRunner {

	public static final String SLOW_SEARCH_PARAMS_WINDOW = "SLOW_SEARCH_WINDOW";
	
	public static final String FLD_PARAMS_SEARCHFIELD = "SEARCHFIELD";
	
	public static final String FLD_PARAMS_SEARCHTYPE = "SEARCHTYPE";
	
	public static final String FLD_PARAMS_CLOSEIFFOUND = "CLOSEIFFOUND";
	
	public static final String FLD_PARAMS_CASESENSITIVE = "CASESENSITIVE";
	
	public static final String FLD_PARAMS_STRINGVAL = "STRINGVAL";
	
	public static final String FLD_PARAMS_MONEYVAL = "MONEYVAL";
	
	public static final String FLD_PARAMS_DIR = "DIR";
	
	/**
	 * These values are stored in the SEARCHTYPE setting, and an absent setting is read as
	 * SEARCH_TYPE_ALLFLD.
	 */
	public static final int SEARCH_TYPE_ALLFLD = 0;
	
	public static final int SEARCH_TYPE_MONEY = 1;
	
	public static final int SEARCH_TYPE_FIELD = 2;
	
	private BrowserWindow bw;
	
	private ModalParent mp;
	
	private FinalRecord settings;
	
	/**
	 * Field ids in table order. Index i here matches entry i of the SEARCHFIELD choice list built
	 * below, so a chosen field number maps back to an id.
	 */
	private FinalArray listFields;
	
	public SlowSearchRunner(BrowserWindow bw) {
		this.bw=bw;
		this.mp=Window.getModalParentFromWindow(bw.getChildrenModalParent());
		this.listFields=bw.getBrowserTabDefBlock().getTabDefinitionBlock().getOrderedTableFields().makeFinal();
	}
	
	private boolean isMoneySearch() {
		if (settings.getInt(FLD_PARAMS_SEARCHTYPE,SEARCH_TYPE_ALLFLD) == SEARCH_TYPE_MONEY) return true;
		return false;
	}
	
	public boolean closeAfterSearch() {
		if (settings.getInt(FLD_PARAMS_CLOSEIFFOUND,0)==1) return true;
		return false;
	}
	
	/**
	 * A new checker is built from the current settings on every pass, so dialog changes apply to
	 * the next search. An unknown search type gives null.
	 */
	private SlowSearchValueChecker getChecker() {
		bw.getBrowserTabDefBlock().getTabDefinitionBlock().getAllTableFields();
		TabDefinitionBlock tabdef = bw.getBrowserTabDefBlock().getTabDefinitionBlock();
		int searchType = settings.getInt(SlowSearchRunner.FLD_PARAMS_SEARCHTYPE,0);
		if (searchType==SlowSearchRunner.SEARCH_TYPE_ALLFLD) {
			return (new SlowSearchAllFieldsChecker(tabdef,settings));
		}
		if (searchType==SlowSearchRunner.SEARCH_TYPE_FIELD) {
			// The chosen list position indexes listFields. For example, picking the third entry
			// gives 2, which yields the third field id.
			int fieldNo = settings.getInt(SlowSearchRunner.FLD_PARAMS_SEARCHFIELD,0);
			return (new SlowSearchSingleFieldChecker(tabdef,settings,listFields.getString(fieldNo)));
		}
		if (searchType==SlowSearchRunner.SEARCH_TYPE_MONEY) {
			return (new SlowSearchMoneyChecker(tabdef,settings));
		}
		return null;
	}
	
	/**
	 * Runs a dialog window with parameters for search, says true if user accepts OK
	 * 
	 * @param retdb
	 * @return
	 */
	private boolean readSettings(RecordEditTabDefBlock retdb) {
		Record rec = RecordEditWindow.runRecordEditWithParams(
				null,Window.getModalParentFromWindow(bw.getChildrenModalParent()), retdb, true);
		if (rec==null) return false;
		settings=rec.makeFinal();
		return true;
	}
	
	private RecordEditTabDefBlock createRecordEditTabDefBlock(boolean firstTime) {
		ReadOnlyArray fields = listFields;
		TabDefinitionBlock tabdef = Application.app.getTabDefinitionBlock(SLOW_SEARCH_PARAMS_WINDOW);
		tabdef = tabdef.createDeepTabDefCopy();
		// On later rounds, a header entry with an absolute traverse order and a FIRST value naming
		// SEARCH is read into the copy.
		if (!firstTime) tabdef.readHeaderEntry((new BasicTokenizer("TRAVERSEORDER=ABSOLUTE FIRST=SEARCH("+
				"SEARCH CANCEL SEARCHTYPE CASESENSITIVE SHOWFIELD CLOSEIFFOUND DIR STRINGVAL "+
					"MONEYVAL STRINGVAL2 SEARCHFIELD)")));
		
		ConfigTableFieldMASK newList = new ConfigTableFieldMASK();
		// Builds an LLIST mask of quoted field names, which becomes the SEARCHFIELD MASK. For
		// example, fields named Date and Amount give LLIST( "Date" "Amount").
		String s="LLIST(";
		for (int i=0;i<fields.getSize();i++) {
			String fieldId = fields.getString(i);
			String fieldName = ((ConfigTableFieldNAME)
					bw.getBrowserTabDefBlock().getTabDefinitionBlock().
					getTableLine(fieldId).getColumnOrDefault("NAME")).getName();
			s += " \""+fieldName+"\"";
		}
		s+=")";
		Tokenizer leks = new BasicTokenizer(s);
		newList.readDefinition(leks);
		leks.dispose();
		tabdef.putFieldColumn("SEARCHFIELD","MASK",newList);
		return new RecordEditTabDefBlock(tabdef);
	}
	
	/**
	 * Moves the table back to the starting record, tells the user nothing matched, and returns a
	 * finding with no field.
	 */
	private SlowSearchFinding reportNotFound(FinalRecord startRec, Table t) {
		t.search(startRec);
		Application.app.messageBox(mp, Application.app.translate("QLINE", "Uwaga"), 
				Application.app.translate("QLINE", "Nie znalazłem podanego podciągu!"), MessageWindow.STYLE_OK);
		return new SlowSearchFinding(startRec,null);
	}
	
	public void run() {
		RecordEditTabDefBlock retdb = createRecordEditTabDefBlock(true);
		// Cancelling the first dialog ends the run without moving the table.
		if (!readSettings(retdb)) return;
		boolean canceled=false, stop=false;
		SlowSearchFinding ssf = null;
		Table t = bw.getTable();
		FinalRecord startRec=null;
		// Without a current row there is no start point, so nothing is searched.
		if (t.isCurrent()) {
			startRec=t.get();
			ssf = new SlowSearchFinding(startRec,null);
		} else return;
		while (!canceled && !stop) {
			// Each pass starts from the previous finding's record, so a repeated search continues
			// past the last match. After a not-found report, that record is startRec again.
			ssf=searchWithInfo(t,getChecker(),ssf.getRecord());
			// The table is fetched again after the refresh, and that object is used from here on.
			bw.refresh(true);
			t = bw.getTable();	
			// check if the search window should be closed:
			stop=(closeAfterSearch()) && (ssf!=null);
			if (!stop) {
				if (ssf==null) ssf=reportNotFound(startRec,t);
				// read next time:
				canceled = !readSettings(createRecordEditTabDefBlock(false));
			}			
		}
		if ((ssf==null) && !canceled) ssf = reportNotFound(startRec,t);
	}
	
	/**
	 * Runs the search in a given table with given checker
	 * shows a Modal Info window indicating that the system is working
	 * 
	 * @param t
	 * @param checker
	 * @return
	 */
	private SlowSearchFinding searchWithInfo(Table t, SlowSearchValueChecker checker, ReadOnlyRecord startAt) {
		ModalInfoWindow mi = Application.app.showModalInfo(mp, 
			Application.app.translate("QLINE", "Proszę czekać"), 
			Application.app.translate("QLINE", "Trwa przeszukiwanie tabeli..."));
		SlowSearchFinding ssf = search(t,checker,startAt);
		Application.app.hideModalInfo(mi);
		return ssf;
	}
	
	/**
	 * DIR 0, the default, steps backward and wraps from the first row to the last. Any other value
	 * steps forward and wraps from the last row to the first.
	 */
	private void stepTable(Table t) {
		if (settings.getInt(SlowSearchRunner.FLD_PARAMS_DIR,0)==0) {
			t.prev();
			if (!t.isCurrent()) t.setLast();
		} else {
			t.next(); 
			if (!t.isCurrent()) t.setFirst(); 
		}
	}
	
	/**
	 * Searches through whole table, starting from current position
	 * and ending up at the same position
	 * returns SlowSearchFinding object is successful
	 * 
	 * @param t
	 * @param checker
	 * @param startAt
	 * @return
	 */
	private SlowSearchFinding search(Table t, SlowSearchValueChecker checker, ReadOnlyRecord startAt) {
		// Stepping before the first check leaves the starting row until last. For example, going
		// forward from row 5 of 10 checks rows 6 to 10, then 1 to 4, then 5, and then gives up.
		stepTable(t);
		while (t.isCurrent()) {
			FinalRecord r = t.get();
			// a line that separates search groups - avoid it:
			if (r.get("__GRPLINE__")==null) {
			
				String fieldId = checker.checkRecord(r);
				if (fieldId!=null) {
					return new SlowSearchFinding(r,fieldId);
				}
				// The lap ends on the row whose ID equals the start's ID, after that row has
				// itself been checked.
				if (startAt.getLong("ID") == r.getLong("ID")) return null;
			} else if (startAt.equals(r)) {
				// The starting row is itself a separator line, so the lap ends when it comes round.
				// Separator lines carry no ID, so they are compared whole.
				return null;
			}
			stepTable(t);
		}
		return null;
	}
	
}
