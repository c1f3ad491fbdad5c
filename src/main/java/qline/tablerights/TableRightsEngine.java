package qline.tablerights;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.ConfigTableFieldTYPE;
import qline.config.TabBlockHolder;
import qline.config.TabDefinitionBlock;
import qline.database.BooleanTable;
import qline.database.BufferedTable;
import qline.database.Table;
import qline.database.Transaction;
import qline.user.UserInfo;

/**
 * Ta klasa powstała w celu oddzielenia zaplecza 
 * bazodanowego od warstwy interface'u graficznego 
 * Do zadań tej klasy należy :
 * wypełnianie i czyszczenie tabel TABLE_RIGHTS i TABLE_FIELD
 * pobieranie warunków uprawnień użytkownika
 * Tworzenie BooleanTable
 */
public class TableRightsEngine {
	public static final String TABLE_RIGHTS_PARAM = "TableRights";
	/** Nazwy tabel bazowych, do których można nadawać uprawnienia */ 
	private ReadOnlyArray tableNames;
	
	/**
	 * Czyści tabele TABLE_RIGHTS i TABLE_FIELD i wypełnia je
	 * danymi tabel bazowych
	 */
	void initTables() {
		final Array ids = new Array();//Tu znajdzie sie lista tabel do ktorych mozna dostac przywileje
		final TabBlockHolder hld = Application.app.getConfigHolder().getTabHolder();
		final ReadOnlyArray tabIds = hld.getKeys();
		for (int i = 0; i<tabIds.getSize(); i++) {
			final String name = tabIds.getString(i);
			final TabDefinitionBlock tab = hld.getTabDefinitionBlock(name);
			// Only base tables can be given rights. tableNames is replaced on every call.
			if (tab.isBaseTable()) {
				ids.add(name);
			}
		}
		tableNames = ids;

		// The same record object is filled for each table. Only TABNAME changes between rows, and
		// MODIFIED stays 0.
		final Record tableRec = new Record(); tableRec.put("MODIFIED", 0);
		final Transaction tr = Application.app.getBaseTabDefBlock("TABLE_RIGHTS").getBaseNode().createTransaction();
		final Table tables = tr.openTable("TABLE_RIGHTS", "ID");
		// The table is emptied before refilling, so repeated calls do not accumulate rows.
		tables.deleteTable();
		for(int i=0; i<tableNames.getSize(); i++){
			tableRec.put("TABNAME", tableNames.getString(i));
			tables.add(tables.newRecord(tableRec));
		}
		// The table is disposed before the transaction is accepted. The same order is kept in
		// loadTableFields and dispose.
		tables.dispose();
		tr.acceptTransaction();
		tr.dispose();
		
		// loadTableFields reads tableNames, so it must run after tableNames is assigned above.
		loadTableFields();
	}
	
	/**
	 * Writes one TABLE_FIELD row per field of every base table, together with the field's type
	 * code.
	 */
	private void loadTableFields() {
		final Transaction tr = Application.app.getBaseTabDefBlock("TABLE_FIELD").getBaseNode().createTransaction();
		final Table t = tr.openTable("TABLE_FIELD", "ID");
		t.deleteTable();
		for (int i = 0; i< tableNames.getSize(); i++) {
			final String tabName = tableNames.getString(i);
			final TabDefinitionBlock tabDef = Application.app.getTabDefinitionBlock(tabName);
			final ReadOnlyArray fields = tabDef.getAllTableFields();
			for (int j = 0; j < fields.getSize(); j++) {
				final String fieldId = fields.getString(j);
				final Record r = t.newRecord();
				r.put("TABNAME", tabName);
				r.put("FIELDID", fieldId);
				r.put("TYPE", ((ConfigTableFieldTYPE)tabDef.getTableLine(fieldId).getColumnOrDefault("TYPE")).getType());
				t.add(r);
			}
		}
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
	}

	public void loadRights() {
		//TODO: Tutaj potrzeba załadować uprawnienia
	}
	
	public void saveRights() {
		//TODO: Tutaj potrzeba zapamiętać dokonane zmiany
	}

	/**
	 * Empties TABLE_RIGHTS and TABLE_FIELD within one transaction. tableNames is left as it was.
	 */
	public void dispose() {
		final Transaction tr = Application.app.getBaseTabDefBlock("TABLE_RIGHTS").getBaseNode().createTransaction();
		Table t = tr.openTable("TABLE_RIGHTS", "ID");
		t.deleteTable();
		t.dispose();
		t = tr.openTable("TABLE_FIELD", "ID");
		t.deleteTable();
		t.dispose();
		tr.acceptTransaction();
		tr.dispose();
	}

	/**
	 * Pobiera warunki uprawnień do danej tabeli dla ojca bieżącego
	 * użytkownika (lub samego użytkownika, gdy nie ma ojca)
	 * 
	 * @return tablica rekordów warunków, pusta gdy brak użytkownika
	 */
	private ReadOnlyArray getRights(String tableName) {
		final Record narrRec = new Record();
		// With no logged-in user, no conditions apply.
		if(Application.app.getUser() == null)
		    return FinalArray.ZERO;
		// Conditions are read for the father's login. A user without a father uses their own.
		UserInfo father = Application.app.getUser().getFather();
		if (father == null)
			father = Application.app.getUser();
		narrRec.put("QLOGIN", father.getLogin());
		narrRec.put("TABNAME", tableName);
		final Transaction tr = Application.app.getBaseTabDefBlock("TABLE_RIGHTS_COND").getBaseNode().createTransaction();
		Table t = tr.openTable("TABLE_RIGHTS_COND", "QLOGINTAB");
		// Prefix lookup on the QLOGINTAB key, matching its first two fields: QLOGIN and TABNAME.
		ReadOnlyArray conds = t.getPrefix(narrRec.makeFinal(), 2);
		t.dispose();
		tr.dispose();
		return conds;
	}
			
	/**
	 * Zwraca tablicę table z filtrem uprawnień użytkownika,
	 * albo niezmienioną tablicę, gdy uprawnień nie ma.
	 * 
	 * @param t tablica źródłowa
	 * @param tableName nazwa tabeli
	 * @param bufSize rozmiar bufora tablicy wynikowej
	 */
	public Table getRightsTable(Table t, String tableName, int bufSize){
		final ReadOnlyArray arr = getRights(tableName);
		// With no conditions, the source table is returned unchanged and unbuffered.
		if (arr == null || arr.getSize() == 0) return t;
		// The filtered view is wrapped in a buffer of bufSize records.
		t = new BooleanTable(t, new TableRightsValidator(tableName, arr));  
       	return new BufferedTable(t, bufSize);
	}


}
