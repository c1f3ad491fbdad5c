/*
 * Abstract base for one database back end, whose subclasses open connections and create
 * Transactions; shared helpers are built on top of those. Static registries map table names to
 * TableUpdaterCreator and MultiBasesManager objects, and each registry has a global switch that
 * makes lookups return null when off. Instance helpers list the configured tables of this node's
 * base type and write them in name order through a ServerFileCreator. They also manage named
 * selections: getSelectionId finds or creates a per-user selection-name row and caches its id, and
 * openSelection narrows the selection table to that id.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.basics.StringCompare;
import qline.config.BaseTabDefBlock;
import qline.sqlengine.SEPSQLQuery;
import qline.sqlengine.SQLQueryEngine;

//klasa zajmuje sie utworzeniem mechanizmu Transaction
//na podstawie danych dostarczonych przez klase pochodna


public abstract class BaseNode
{

    /**
     * Shared by all nodes; lookups ignore it while updaters_enabled is false, but additions are
     * still stored.
     */
    private static final HashTable tableUpdaters = new HashTable();
    private static boolean updaters_enabled = true;
    /**
     * Not final, because clearMultiBases(-1) replaces it.
     */
    private static HashTable tableMultibases = new HashTable();
    private static boolean multiBases_enabled = true;
    /**
     * Base type code compared with BaseTabDefBlock.isBaseType to choose this node's tables.
     */
    protected int type;
    protected ServerFileCreator serverFileCreator;

    public abstract void openConnection();

    public abstract Transaction createTransaction();

    //wywolac przed tym jak zostanie usuniety obiekt
    public abstract void dispose();

    //sprawdza czy wartosc jest autoinkrementowana i jesli tak
    //to zmienia dla niej autoinkrementer
    public abstract void checkAndSetAutoInc(String tablename, long val);

    protected BaseNode(int basenode, ServerFileCreator sfc)
    {
	type = basenode;
	serverFileCreator = sfc;
    }

    private String getUserName()
    {
	return Application.app.getUserName();
    }

    public static void addTableUpdaterCreator(String tablename, TableUpdaterCreator updatercreator)
    {
	tableUpdaters.put(tablename, updatercreator);
    }

    public static TableUpdaterCreator getTableUpdaterCreator(String tablename)
    {
	if(updaters_enabled)
	    return (TableUpdaterCreator) tableUpdaters.get(tablename);
	return null;
    }

    public static void setUpdatersEnabled(boolean state)
    {
	updaters_enabled = state;
    }

    public static boolean getUpdatersEnabled()
    {
	return updaters_enabled;
    }

    public int getType()
    {
	return type;
    }

    /**
     * For example, with table A of type 1 and table B of type 2, a type-1 node gets [A].
     */
    public FinalArray getTableNames()
    {
	ReadOnlyArray ro = Application.app.getConfigHolder().getBaseTableHolder().getBaseTables().getKeys();
	Array selectedTables = new Array();
	for (int i = 0; i < ro.getSize(); i++)
	{
	    String name = ro.getString(i);
	    BaseTabDefBlock tab = Application.app.getBaseTabDefBlock(name);
	    if (tab.isBaseType(getType()))
		selectedTables.add(name);
	}
	return selectedTables.makeFinal();
    }

    public void generateServerFile()
    {
	// Sorts a copy so that tables are written in name order.
	Array tableNames = new Array(getTableNames());
	tableNames.sort(StringCompare.JAVAINSTANCE);

	// With no tables the file is never opened, so nothing is written.
	if(tableNames.getSize() == 0)
	    return;

	serverFileCreator.openFile();
	serverFileCreator.writeHeader();

	for(int i = 0; i < tableNames.getSize(); i++)
	{
	    serverFileCreator.writeTable(Application.app.getBaseTabDefBlock(tableNames.getString(i)));
	}

	serverFileCreator.writeFoot();

	serverFileCreator.closeFile();
    }

    //dodaje MultiBasesManager dla danej tablicy
    public static void addTableMultiBases(String tablename, MultiBasesManager multiBasesManager)
    {
	tableMultibases.put(tablename, multiBasesManager);
    }

    //zwraca MultiBasesManager dla danej tablicy (null gdy multiBases wylaczone)
    public static MultiBasesManager getMultiBasesManager(String tablename)
    {
	if(multiBases_enabled)
		return (MultiBasesManager) tableMultibases.get(tablename);
	return null;
    }

    //ustawia czy multiBases bedzie wlaczony
    public static void setMultiBasesEnabled(boolean state)
    {
	multiBases_enabled = state;
    }

    //zwraca true/false jesli multiBases jest enabled/disabled
    public static boolean getMultiBasesEnabled()
    {
	return multiBases_enabled;
    }

    //czysci dla wszystkich tablic lub tablic danej bazy
    public static void clearMultiBases(int baseType)
    {
	// -1 replaces the whole map; any other value removes only the tables whose definition is of
	// that base type.
	if (baseType != -1)
	{
	    ReadOnlyArray arr = tableMultibases.getKeys();
	    for (int i = 0; i < arr.getSize(); i++)
	    {
		String baseName = arr.getString(i);
		if (Application.app.getBaseTabDefBlock(baseName).
		    isBaseType(baseType))
		    tableMultibases.remove(baseName);
		
	    }
	} else
	{
	    tableMultibases = new HashTable();
	}
    }

    //czysci dla wszystkich tablic
    public static void clearMultiBases()
    {
	clearMultiBases(-1);
    }

    //zwraca id dla danego selectName z cache
    //jesli go nie ma to wyszukuje lub dodaje rekord w bazie i zapamietuje id
    public long getSelectionId(String selName)
    {
	// -1 marks a missing entry; the static cache is shared by all nodes and keyed by selection
	// name.
	long id = selectionNameCache.getLong(selName, -1);
	if(id != -1)
	    return id;
	Transaction trans = createTransaction();
	// Opened on USERNAME then SELNAME, so a search on r can land on the matching row.
	Table t = trans.openTable(SELECTION_NAME_TABLE, "USERNAME SELNAME");
	Record r = new Record();
	r.put("USERNAME", getUserName());
	r.put("SELNAME", selName);
	try
	{
	    int tryNo = 0;
	    while(true)
	    {
		t.search(r);
		// Comparing the first 2 fields checks that the current row matches both user and name, not
		// just a neighbouring row.
		if (t.isCurrent() && t.compare(t.get(), r, 2) == 0)
		{
		    id = t.get().getLong(RECORD_ID);
		    break;
		}
		Record newRec = t.newRecord();
		r.copyTo(newRec);
		// If tryAdd fails, the loop sleeps 100 ms and searches again, since the row may exist by
		// then.
		if(t.tryAdd(newRec))
		{
		    id = newRec.getLong(RECORD_ID);
		    break;
		}
		//po 10 probach wyskoczymy z wyjatkiem
		if (++tryNo == 10)
		    throw new BaseAbortException("Nie powiod\u0142o si\u0119 utworzenie rekordu zaznaczenia");
		Basic.sleep(100);
	    }
	}
	finally
	{
	    // Runs on success and on abort alike: it disposes the table, accepts the transaction, then
	    // disposes the transaction.
	    t.dispose();
	    trans.acceptTransaction();
	    trans.dispose();
	}
	// Reached only after a row was found or added, so a failure leaves nothing cached.
	selectionNameCache.put(selName, id);
	return id;
    }

    public Selection openSelection(Transaction trans, String selName)
    {
	// Resolves the id in its own transaction before using the caller's transaction.
	long selectionId = getSelectionId(selName);
	Table selTable = trans.openTable(SELECTION_TABLE, "SELID RECID");
	Record narrowRec = new Record();
	narrowRec.put("SELID", selectionId);
	// Narrowing on the first key field, SELID, keeps only the rows of this selection.
	selTable = new NarrowTable(selTable, narrowRec.makeFinal(), 1);
	return new Selection(selTable);
    }

    public Table getNarrowTable(Table table, FinalRecord narrowRecord, int narrowLength)
    {
	//idea jest taka ze sprowadza do jednego narrow table
	if (table instanceof DefaultNarrowTable)
	{
	    DefaultNarrowTable nT = (DefaultNarrowTable) table;
	    // The existing narrow values are copied over the new record, and the lengths add up; for
	    // example, an existing length 1 plus a new length 2 gives 3 over the inner table.
	    Record newNarRec = new Record(narrowRecord);
	    nT.getNarrowRecord().copyTo(newNarRec);
	    int newNarLen = narrowLength + nT.getNarrowLength();
	    return new DefaultNarrowTable(nT.getTable(), newNarRec.makeFinal(), newNarLen);
	}
	return new DefaultNarrowTable(table, narrowRecord, narrowLength);
    }

    /**
     * Each call returns a new SEPSQLQuery.
     */
    public SQLQueryEngine getSQLQueryEngine()
    {
	return new SEPSQLQuery();
    }

    public static final String SELECTION_TABLE = "SELECTION";
    public static final String SELECTION_NAME_TABLE = "SELECTIONNAME";
    public static final String RECORD_ID = "ID";
    /**
     * Public, mutable static cache from selection name to id, filled by getSelectionId.
     */
    public static Record selectionNameCache = new Record();
}
