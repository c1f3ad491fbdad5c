/*
 * Connects the filter code to one table definition. The constructor builds field name and id lists
 * in browser order from the record-edit view of the table, then calls buildSortedLists.
 * createFieldControl builds value controls through freshly made managers for each call. doFilter
 * scans the source's records in a nested transaction, selects or deselects every record the
 * formula matches, and accepts the changes only if the scan was not cancelled.
 */
package qline.filtersarranger.filter;

import qline.application.Application;
import qline.application.ValidatedProgressInfo;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.basics.Time;
import qline.browser.BasicColumner;
import qline.browser.TableSource;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.Selection;
import qline.database.Table;
import qline.database.Transaction;
import qline.qwindows.MessageWindow;
import qline.qwindows.engine.Window;
import qline.recordedit.FieldControlManager;
import qline.recordedit.FieldInfoServer;
import qline.recordedit.RecordEditParamsManager;
import qline.recordedit.RecordEditTabDefBlock;
import qline.scm.Component;

public class SingleTableFieldManager extends AbstractTabFieldsManager {
	private TabDefinitionBlock tabDef;
	private RecordEditTabDefBlock recDef;

	public SingleTableFieldManager(TabDefinitionBlock tabDef) {
		this.tabDef=tabDef;
		recDef=new RecordEditTabDefBlock(tabDef);
		Array fieldNames=new Array();
		Array fieldIds=new Array();
		buildFieldLists(recDef,fieldNames,fieldIds);
		// The browser-order lists are assigned before buildSortedLists is called.
		browserNameList=fieldNames.makeFinal();
		browserIdList=fieldIds.makeFinal();
		buildSortedLists();
	}

	/* (non-Javadoc)
	 * @see qline.filtersarranger.filter.TabFieldsManager#getTableLine(java.lang.String)
	 */
	public ConfigTableLine getTableLine(String fieldId) {
		return tabDef.getTableLine(fieldId);
	}

	/* (non-Javadoc)
	 * @see qline.filtersarranger.filter.AbstractTabFieldsManager#createFieldControl(java.lang.String, qline.recordedit.FieldInfoServer)
	 */
	public Component createFieldControl(String fieldID, FieldInfoServer fieldInfoServer) {
		// New managers are built on every call, with only the params manager set among the foreign
		// managers.
		RecordEditParamsManager parMgr = new RecordEditParamsManager(recDef);
		FieldControlManager fldMgr = new FieldControlManager(recDef, null, null);
		fldMgr.setForeignManagers(parMgr, null, null, null, null);
		return super.createFieldControl(fldMgr, fieldID, fieldInfoServer);
	}

	/* (non-Javadoc)
	 * @see qline.filtersarranger.filter.TabFieldsManager#doFilter(boolean, qline.filtersarranger.filter.SimpleFilterFormula, qline.browser.TableSource, qline.qwindows.engine.Window)
	 */
	public void doFilter(boolean selected, SimpleFilterFormula sff, TableSource source, Window parentWindow) {
		ValidatedProgressInfo vpi = new ValidatedProgressInfo(null,
				Application.app.translate("QLINE", "Filtrowanie"), null, Application.app.translate("QLINE", "Rekordy sprawdzone:"),
				Application.app.translate("QLINE", "Rekordy spe\u0142niaj\u0105ce warunek:"), true);
		vpi.run();

		// A nested transaction lets all selection changes be kept or dropped together at the end.
		Transaction transaction=source.getTransaction().openTransaction();
		long t1 = System.currentTimeMillis(); //czas
		// Only the fields the formula uses are read, plus ID, which is needed to mark each match
		// in the selection.
		Record fieldRec = new Record(sff.getAllFields());
		fieldRec.addField("ID");	//Zeby zawsze pobieral ID, gdy dokonywane jest filtrowanie.
		TableSource src=source.createRawCopy(transaction, new BasicColumner(source.getColumner().getLookups(true,source.getParentRelationData()), source.getColumner().getAutFuns(),fieldRec));
		src.setBufSize(400);
		src.openTable();
		int changedCount = 0; //liczba zmienionych stanów
		String tableName=source.getTabDefinitionBlock().getBaseTableName();
		Selection sel = Application.app.getBaseTabDefBlock(tableName).getBaseNode().openSelection(transaction, tableName);
		Table t=src.getTable();
		t.setFirst();
		try {
		while(t.isCurrent()&&(!vpi.isCanceled()))
		{
			FinalRecord r=t.get();
			if (sff.isFiltered(r,this,tableName))
			{
				boolean selState = sel.isSelected(r.getLong("ID"));
				// Only actual state changes are counted. Selecting a record that is already
				// selected still calls setSelected but does not raise changedCount.
				if(selected && !selState || !selected && selState){
					changedCount++;
				}
				sel.setSelected(r.getLong("ID"), selected);
				vpi.incValidated();
			}
			t.next();
			vpi.inc();
		}
		} catch (RuntimeException e) {
			sel.dispose();
			src.disposeTable();
			vpi.stop();
			transaction.refuseTransaction();
			transaction.dispose();
			throw e;
		}
		sel.dispose();
		src.disposeTable();
		vpi.stop();

		// After a cancel, the transaction is refused, so any marks already made in this run are
		// dropped.
		if(!vpi.isCanceled()){
			transaction.acceptTransaction();
			long t2 = System.currentTimeMillis();
			Time tDif = new Time(t2-t1);
			Application.app.messageBox(Window.getModalParentFromWindow(parentWindow),
					Application.app.translate("QLINE", "Filtrowanie"), 
					Application.app.translate("QLINE", "Czas:")
					+" "+tDif.toString("hh:mm:ss.iii")
					+Application.app.translate("QLINE","\nSpe\u0142ni\u0142o warunek: ")+vpi.getValidated()+Application.app.translate("QLINE","\nZmieni\u0142o stan: ")+changedCount, MessageWindow.STYLE_OK);
		}else{
			transaction.refuseTransaction();
			Application.app.messageBox(Window.getModalParentFromWindow(parentWindow),
					Application.app.translate("QLINE", "Filtrowanie"),
					Application.app.translate("QLINE", "Operacja anulowana"),
					MessageWindow.STYLE_OK);
		}
		// Disposed on both the accept and the cancel path.
		transaction.dispose();
	}
}
