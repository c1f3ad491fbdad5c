package qline.config;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.BaseNode;
import qline.database.BaseNodeManager;

/**
	Bazowa definicja tabeli odczytana jako jeden blok z pliku konfiguracyjnego
	i zawierająca nazwy i dane o polach tej tabeli (TabDefinitionBlock).
	Jest to wersja uzupełniona o nazwę ścieżki systemu plików i identyfikator bazy, do której tabela należy.
*/
public class BaseTabDefBlock
{
	/**
	 * Source definition; the by-id lookups read field data from it directly rather than through
	 * fieldValues.
	 */
	private TabDefinitionBlock tabdef;

	/**
		Identyfikator tabeli
	*/
	private String tableId;

	/**
		Pełna nazwa ścieżki do bazy, w której znajduje się tabela
	*/
	private String basepath;

	/**
		Nazwy pól tabeli.
		Jest to element wtórny korespondujący z TabDefinitionBlock.getAllTableFields()
	*/
	private ReadOnlyArray fieldIds;

	/**
		Dane wszystkich pól tabeli.
		Jest to element wtórny korespondujący z TabDefinitionBlock.getTableLine() dla kolejnych pól
	*/
	private Array fieldValues;

	/**
	 * Template record built once in the constructor, with one entry per field in fieldIds order;
	 * getNewRecord returns this same object on every call.
	 */
	private FinalRecord newRecord;

	/**
		Typ ogólny tabeli. Są to define zdefiniowane w BaseNodeManager
	*/
	private int basetype;

	/**
		Tworzy obiekt definicji bazowej tabeli na podstawie pierwotnej definicji odczytanej z pliku konfiguracyjnego.
	*/
	public BaseTabDefBlock(TabDefinitionBlock tabdef) {
		// The table id and base path are taken from the definition's own base name and base path.
		this(tabdef, tabdef.getBaseTableName(), tabdef.getBaseTablePath());
	}

	/**
		Tworzy obiekt definicji bazowej tabeli na podstawie pierwotnej definicji odczytanej z pliku konfiguracyjnego.
		@param basename - modyfikuje bazowy identyfikator tabeli
	*/
	public BaseTabDefBlock(TabDefinitionBlock tabdef, String basename, String basepath) {
		this.tabdef = tabdef;
		this.tableId = basename;
		this.basepath = basepath;

		fieldIds = tabdef.getAllTableFields();

		// fieldValues is filled in fieldIds order, so index i in both lists refers to the same
		// field; the index-based getters rely on this.
		fieldValues = new Array();
		for(int i = 0; i < fieldIds.getSize(); i++) {
			ConfigTableLine ctl = tabdef.getTableLine(fieldIds.getString(i));
			fieldValues.add(ctl);
		}

		// Must run after fieldValues is filled, because createTableNewRecord reads field types
		// through getFieldType(i).
		setBaseType();
		createTableNewRecord();
	}

	private void createTableNewRecord() {
		Record r = new Record();
		for(int i = 0; i < getFieldCount(); i++) {
			int type = getFieldType(i);
			Object value = null;

			// Only type code TYPE_STRING gets an empty string; codes TYPE_INT and TYPE_DOUBLE, and any other code, leave the
			// value null.
			if(type == ConfigTableFieldTYPE.TYPE_STRING) value = new String("");
			if(type == ConfigTableFieldTYPE.TYPE_DOUBLE) value = null;
			if(type == ConfigTableFieldTYPE.TYPE_INT) value = null;

			r.put(getFieldId(i), value);
		}

		// The result of makeFinal is the record handed out by getNewRecord.
		newRecord = r.makeFinal();
	}

	private void setBaseType() {
		String stype = tabdef.getHeaderStringEntry("BASETYPE");
		// Stays -1 when the header has no BASETYPE entry; getBaseNode is then asked for type -1,
		// and isBaseType matches only -1.
		basetype = -1;
		if(stype == null) return;
		basetype = BaseNodeManager.getBaseNodeType(stype);
	}

	/**
		Pełna nazwa ścieżki do bazy, w której znajduje się tabela
	*/
	public String getBasePath() {
		return basepath;
	}

	/**
		Zwraca node bazy, do której należy tabela
	*/
	public BaseNode getBaseNode() {
		// The lookup goes through the application-wide manager on every call and is not cached.
		return Application.app.getBaseNodeManager().getBaseNode(basetype);
	}

	/**
		Czy podany typ jest typem bazy danych, do której należy tabela.
	*/
	public boolean isBaseType(int basetype) {
		if(this.basetype == basetype) return true;
		return false;
	}

	/**
		Identyfikator tabeli
	*/
	public String getTableId() {
		return tableId;
	}

	/**
		Liczba pól tabeli
	*/
	public int getFieldCount() {
		return fieldIds.getSize();
	}

	/**
		Identyfikator pola nr i
	*/
	public String getFieldId(int i) {
		return fieldIds.getString(i);
	}

	/**
		Typ pola jako liczba
	*/
	public int getFieldType(int i) {
		ConfigTableLine ctl = (ConfigTableLine)fieldValues.get(i);
		// The TYPE column object must be a ConfigTableFieldTYPE, otherwise the cast throws
		// ClassCastException.
		ConfigTableFieldTYPE ctype = (ConfigTableFieldTYPE)ctl.getColumnOrDefault("TYPE");
		return ctype.getType();
	}

	/**
		Typ pola jako liczba
	*/
	public int getFieldType(String fieldId) {
		ConfigTableLine ctl = tabdef.getTableLine(fieldId);
		ConfigTableFieldTYPE ctype = (ConfigTableFieldTYPE)ctl.getColumnOrDefault("TYPE");
		return ctype.getType();
	}

	/**
		Wielkość pola nr i
	*/
	public long getFieldLen(int i) {
		ConfigTableLine ctl = (ConfigTableLine)fieldValues.get(i);
		ConfigTableFieldLEN ctype = (ConfigTableFieldLEN)ctl.getColumnOrDefault("LEN");
		return ctype.getValue();
	}

	/**
		Wielkość pola o podanym identyfikatorze
	*/
	public long getFieldLen(String fieldId) {
		ConfigTableLine ctl = tabdef.getTableLine(fieldId);
		ConfigTableFieldLEN ctype = (ConfigTableFieldLEN)ctl.getColumnOrDefault("LEN");
		return ctype.getValue();
	}

	/**
	 * Same lookup as getFieldType(int), but returns the column object instead of its numeric type.
	 */
	public ConfigTableFieldTYPE getConfigTableFieldType(int i) {
		ConfigTableLine ctl = (ConfigTableLine)fieldValues.get(i);
		return (ConfigTableFieldTYPE)ctl.getColumnOrDefault("TYPE");
	}

	/**
		Nazwy pól tabeli.
		Jest to element wtórny korespondujący z TabDefinitionBlock.getAllTableFields()
		Zwraca obiekt nie mogący być zmieniony
	*/
	public ReadOnlyArray getFieldIds() {
		return fieldIds;
	}

	/**
		Pobiera wartość pola z nagłówka tabeli
	*/
	public String getHeaderValueString(String id, String defaultStr) {
		ReadOnlyRecord rec = tabdef.getHeaderRec();
		return rec.getString(id, defaultStr);
	}

	public FinalRecord getNewRecord() {
		return newRecord;
	}

	public TabDefinitionBlock getTabDefinitionBlock() {
		return tabdef;
	}

	public String getFieldCompFun(String fieldId) {
		ConfigTableLine ctl = tabdef.getTableLine(fieldId);
		return ((ConfigTableFieldCOMPFUN)(ctl.getColumnOrDefault("COMPFUN"))).getFunName();
	}

	public String getFieldConverter(String fieldId) {
		ConfigTableLine ctl = tabdef.getTableLine(fieldId);
		return ((ConfigTableFieldCONVERTER)(ctl.getColumnOrDefault("CONVERTER"))).getName();
	}

	/**
	 * Returns the same result as findField: the position in fieldIds, or -1 when the id is absent.
	 */
	public int getFieldIndex(String fieldId) {
		return fieldIds.find(fieldId);
	}

	public int findField(String fieldId) {
		return fieldIds.find(fieldId);
	}
}
