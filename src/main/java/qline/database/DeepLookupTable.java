package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.HashSet;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.browser.BrowserTabDefBlock;
import qline.browser.LookupAddingColumner;
import qline.browser.TableSource;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.recordedit.RecordEditTabDefBlock;
import qline.relations.Context;
import qline.relations.RelationControl;

/**
 * Tabela tylko do odczytu, dołączająca do rekordów pola z tabel powiązanych przez lookupy
 */
public class DeepLookupTable extends TunnelTable {

	/**
	 * Output field names in result order: joined names from fields, then the names read in this
	 * table, including order fields. get() trims every record to exactly these names.
	 */
	private Array allFieldsToRead; //wszystkie pola złączone separatorem
	private HashSet fieldsToReadInThisTab; //pola odczytywane w tej tabeli
	private Record fieldsToReadInSubTabs; //key=NAZWAREFY val=ARRAY pól odczytywanych w tabeli podrzędnej

	private Record subTabs; //key=NAZWAREFY val=tabela podrzędna
	private Record subTabLookups; //key=NAZWAREFY val=LOOKUPINFO

	//key=nazwa pola (z prefiksem NAZWAREFY i separatorem dla pól tabel podrzędnych), val=TabDefinitionBlock tabeli pola
	private Record fieldTabDefinitions;

	//key=NAZWAREFY val=nazwa tabeli podrzędnej
	private Record callNameToTabName;
	private TableSource tabSrc;
	private String tabName;
	private String separator;

	private Transaction tr;
	private TabDefinitionBlock tabdef;

	/** Rozbija nazwy pól przekazanych jako parametr "fields" konstruktora na części
	 * @param separator separator rozdzielający części nazwy pola */
	public static ReadOnlyArray prepareFields(ReadOnlyArray fields, String separator)
	{
		// Example: with separator ".", the name "A.B.C" becomes the array ["A","B","C"].
		Array result = new Array();
		for ( int i = 0; i < fields.getSize(); i++)
		{
			StringUtil su = new StringUtil(fields.getString(i));
			result.add(su.explode(separator));
		}
		return result;
	}


	/** Parametr fields to tablica pól, z których każde jest tablicą części nazwy:
	 *  jedno-elementowa oznacza pole tej tabeli, dłuższa - pole sięgające przez lookup pierwszego elementu
	 *  do tabeli podrzędnej. Separator łączy części w nazwę pola w rekordzie wynikowym.
	 * */

	public DeepLookupTable(Transaction tr, String tabName, ReadOnlyArray orderFields, ReadOnlyArray lookups, ReadOnlyArray fields, String separator) {
		this(tr,tabName,orderFields,lookups,fields,separator,false) ;
	}

	private DeepLookupTable(Transaction tr, String tabName, ReadOnlyArray orderFields, ReadOnlyArray lookups,
							ReadOnlyArray fields, String separator, boolean isSubTable)
	{
		this(tr,tabName,orderFields,lookups,fields,separator,isSubTable,null) ;
	}
	
	public DeepLookupTable(ReadOnlyArray fields, String separator, TableSource ts) {
		this(ts.getTransaction(), ts.getTabDefinitionBlock().getName(), ts.getTable().getOrder(),
				null, fields, separator, false, ts) ;
	}

	/**
	 * Jeśli podano ts, tabela jest otwierana jako kopia źródła ts z dołożonymi lookupami,
	 * w przeciwnym razie bezpośrednio w transakcji tr.
	 *  */

	private DeepLookupTable(Transaction tr, String tabName, ReadOnlyArray orderFields, ReadOnlyArray lookups,
			                ReadOnlyArray fields, String separator, boolean isSubTable, TableSource ts) {
		// The table is set as t only at the end of the constructor, after the sub-tables exist.
		super(null);

		this.tabName = tabName;
		this.separator = separator;
		
		allFieldsToRead = new Array();
		fieldsToReadInThisTab = new HashSet();
		fieldsToReadInSubTabs = new Record();
		subTabs = new Record();
		subTabLookups = new Record();
		fieldTabDefinitions = new Record();
		callNameToTabName = new Record();

		tabdef = new BrowserTabDefBlock(Application.app.getTabDefinitionBlock(tabName))
				.getRecordEditBlock(Application.app.getConfigHolder()).getTabDefinitionBlock();
		Record contextRec = RelationControl.prepareStaticLookupRecord(tabdef);

		// This must run after this.separator is set, because the joined names are built with it.
		prepareAllFieldsToRead(fields) ;
		for (int i = 0; i < orderFields.getSize(); i++) fieldsToReadInThisTab.add(orderFields.getString(i));
		Array myLookups = (lookups != null) ? new Array(lookups) : new Array() ;

		for (int i = 0; i < fields.getSize(); i++) {

			ReadOnlyArray currentField = fields.getArray(i);
			switch (currentField.getSize())
			{
				case 0: break; //ignore
				case 1:
				{
					fieldsToReadInThisTab.add(currentField.getString(0));
					fieldTabDefinitions.put((String) currentField.get(0), tabdef);
					break;
				}
				default: //pole sięgające do tabeli podrzędnej
				{

					RelationControl relcon = new RelationControl(tabdef);
					Context context = new Context();
					context.setParentRecord(new Record(contextRec));
					String baseField = currentField.getString(0);
					String descField = currentField.getString(1);
					String fieldId = baseField + separator + descField;
					context.setFieldId(baseField);
					relcon.setContext(context);
					// When no lookup can be built, the field is read nowhere, but its joined name
					// is still listed in allFieldsToRead.
					LookupInfo look = relcon.createSepLookupEVHInfo(descField , fieldId);

					if (look != null) {
						String descTabName = look.getTableId();
						// Only at the top level is a two-part field read through a lookup on this
						// table. Inside a sub-table, every multi-part field goes through a further
						// sub-table.
						if (currentField.getSize() == 2 && !isSubTable) {
							//pole z bezpośrednio powiązanej tabeli odczytujemy lookupem tej tabeli
							fieldTabDefinitions.put(fieldId,
									new RecordEditTabDefBlock(Application.app.getTabDefinitionBlock(descTabName)).getTabDefinitionBlock());
							fieldsToReadInThisTab.add(fieldId) ;
							myLookups.add(look);
						}
						else {
							//pozostałe odczytujemy przez tabelę podrzędną
							if (subTabLookups.get(baseField) == null) subTabLookups.put(baseField, look);
							callNameToTabName.put(baseField, descTabName);
							Array a = (Array)fieldsToReadInSubTabs.get(baseField);
							if (a == null) {
								a = new Array();
								fieldsToReadInSubTabs.put(baseField, a);
							}
							Array s = new Array();
							// This drops the first part. For sub-table "A", the field
							// ["A","B","C"] becomes ["B","C"]. Each nesting level removes one
							// part, so the recursion ends.
							currentField.copyTo(s, 1, 0, currentField.getSize()-1);
							a.add(s);
						}
					}
					break;
				}
			}
		}
		// This copy is taken before ID is added, so ID is read for positioning but is cut by trim
		// unless it was requested.
		fieldsToReadInThisTab.getElements().copyTo(allFieldsToRead);
		fieldsToReadInThisTab.add("ID");

		ReadOnlyArray subTableCallNames =fieldsToReadInSubTabs.getFields();
		for (int i = 0; i < subTableCallNames.getSize(); i++)
		{
			String sTCallName = subTableCallNames.getString(i);
			String sTTabName = callNameToTabName.getString(sTCallName);
			// The sub-table is ordered by its lookup's search fields, so that search(r) in get()
			// can find the row.
			DeepLookupTable subTable = new DeepLookupTable(tr, sTTabName, getOrderFields(sTCallName), null,
					fieldsToReadInSubTabs.getArray(sTCallName), separator, true);
			subTabs.put(sTCallName, subTable);
			// Sub-table keys get the call name as a prefix: "B" becomes "A" + separator + "B".
			appendRecordWithPrefix(fieldTabDefinitions, subTable.getFieldTabDefinitions(),
					sTCallName + separator);
		}

		if (ts == null) {
			t = tr.openTable(tabName, orderFields, myLookups, fieldsToReadInThisTab.getElements()) ;
		} else {
			// This copies the source with this table's lookups added to its columns, and carries
			// over its selection mode.
			tabSrc = ts.createRawCopy(ts.getTransaction(), new LookupAddingColumner(ts.getColumner(), myLookups));
			tabSrc.setSelectedMode(ts.getSelectionManager().isSelectedMode());
			tabSrc.openTable();
			t = tabSrc.getTable();
		}

	}

	private void prepareAllFieldsToRead(ReadOnlyArray fields) {
		for (int i=0; i < fields.getSize(); i++) {
			String cField = "";
			for (int j=0; j < fields.getArray(i).getSize(); j++) {
				// Example: ["A","B"] with "." gives "A.B". An empty array gives "".
				cField += ((j > 0) ? separator : "") + fields.getArray(i).getString(j);
			}
			allFieldsToRead.add(cField);
		}
	}

    /** Przełącza źródło tabeli (jeśli jest) w tryb zaznaczonych rekordów */
	public void setSelected() {
		if (tabSrc != null) {
			tabSrc.setSelectedMode(true);
			// t is fetched again because switching the mode can change the source's table.
			t = tabSrc.getTable();
		}
	}

	private ReadOnlyArray getOrderFields(String tabCallName) {
		//kolejnością tabeli podrzędnej są pola wyszukiwania jej lookupu
		LookupInfo li = (LookupInfo)subTabLookups.get(tabCallName);
		// This needs an entry in subTabLookups. Every call name in fieldsToReadInSubTabs got one
		// when its fields were stored.
		ReadOnlyArray lookupKeys = li.getSearchArray();
		Array keyPrefix = new Array();
		for (int i = 0; i < lookupKeys.getSize(); i++) {
			LookupKeyField lkf = (LookupKeyField)lookupKeys.get(i);
			keyPrefix.add(lkf.getSearchFieldId());
		}
		return keyPrefix;
	}

	/** Zwraca rekord key=nazwa pola, val=TabDefinitionBlock tabeli tego pola */
	public ReadOnlyRecord getFieldTabDefinitions() {
		return fieldTabDefinitions;
	}

	private void appendRecordWithPrefix(Record dest, ReadOnlyRecord source, String prefix) {
		ReadOnlyArray keys = source.getFields();
		for (int i = 0; i < keys.getSize(); i++) {
			dest.put(prefix + keys.getString(i), source.get(keys.getString(i)));
		}
	}

	public void dispose() {
		// Sub-tables are disposed first. A table opened from a source is released through that
		// source, not through super.
		disposeSubTables();
		if (tabSrc == null) super.dispose();
		else tabSrc.disposeTable();
	}

	private void disposeSubTables() {
		ReadOnlyArray subTableCallNames = subTabs.getFields();
		for (int i = 0; i < subTableCallNames.getSize(); i++) {
			((Table)subTabs.get(subTableCallNames.getString(i))).dispose();
		}
	}

	public FinalRecord get() {
		ReadOnlyRecord baseRecord = t.get();
		Record allFields = new Record();
		baseRecord.copyTo(allFields);
		ReadOnlyArray subTabCallNames = fieldsToReadInSubTabs.getFields();
		for (int i = 0; i < subTabCallNames.getSize(); i++) {
			String subTabCallName = subTabCallNames.getString(i);
			DeepLookupTable subTable = (DeepLookupTable)subTabs.get(subTabCallName);

			//klucz wyszukiwania w tabeli podrzędnej: wartości stałe lookupu lub pola rekordu bazowego
			Record r = new Record();
			ReadOnlyArray lookupKeys = ((LookupInfo)subTabLookups.get(subTabCallName)).getSearchArray();
			for (int j = 0; j < lookupKeys.getSize(); j++) {
				LookupKeyField lkf = (LookupKeyField)lookupKeys.get(j);
				Object val = null;
				// A fixed lookup value wins over the parent field. Null values are left out of the
				// key.
				if (lkf.getValue() != null) val = lkf.getValue();
				else if (lkf.getParentField() != null) val = baseRecord.get(lkf.getParentField());
				if (val != null) r.put(lkf.getSearchFieldId(), val);
			}
			// With no key value, the sub-table is not searched and its fields get no value.
			if (r.getValues().getSize() > 0) {


			boolean success = subTable.search(r);
				if (success) {
					//dołączamy tylko te, których przeszukanie się powiodło
					FinalRecord found = subTable.get();
					appendRecordWithPrefix(allFields, found, subTabCallName + separator);
				}
			}
		}
		// Requested names that were never read still get an entry, with whatever allFields.get
		// returns for them.
		ReadOnlyRecord afterTrim = trim(allFields, allFieldsToRead).makeFinal();

		return afterTrim.makeFinal();
	}


	private ReadOnlyRecord trim(ReadOnlyRecord what, ReadOnlyArray fields) {
		Record r = new Record();
		for (int i = 0; i < fields.getSize(); i++)
			r.put(fields.getString(i), what.get(fields.getString(i)));
		return r;
	}

	public Record newRecord() {
		// The table is read-only: every write reports through Basic.error, and newRecord returns
		// null.
		Basic.error("Cannot create a new record in DeepLookupTable " + tabName + ", it's read-only");
		return null;
	}


	public void modify(ReadOnlyRecord r) {
		Basic.error("Cannot modify a record in DeepLookupTable " + tabName + ", it's read-only");
	}


	public void add(ReadOnlyRecord r) {
		Basic.error("Cannot add a new record in DeepLookupTable " + tabName + ", it's read-only");

	}


	public void delete() {
		Basic.error("Cannot delete a record in DeepLookupTable " + tabName + ", it's read-only");

	}

	/**Metoda zwracająca ConfigTableLine dla pola <i>fieldName</i>, szukaną w definicji tabeli,
	 * z której pole pochodzi, po części nazwy za ostatnim separatorem.
	 * */
	public ConfigTableLine getConfigTableLine(String fieldName) {
		// fieldName must be a key of fieldTabDefinitions. Fields whose lookup failed are not keys.
		TabDefinitionBlock tab = (TabDefinitionBlock)fieldTabDefinitions.get(fieldName);
		// Example: "A.B.C" with "." looks up "C" in the tab definition of the table that "C" comes
		// from.
		int sepPos = fieldName.lastIndexOf(separator);
		int subStart = (sepPos < 0) ? 0 : sepPos + separator.length();
		return tab.getTableLine(fieldName.substring(subStart));
	}
}
