/*
 * Holds the settings of an export or print layout: an ordered list of ExportPrintColumn entries,
 * the index of the active column, scalar options such as name, order and on/off flags, and a Param
 * that listeners use as a change notifier. The constructor rebuilds the columns from the record's
 * COLUMNS array and then reads the scalar options through setParams. toRecord writes both back in
 * the same shape, so its output can feed the constructor again. Column edits adjust the active
 * index but never fire the change notifier themselves.
 */
package qline.export;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.Param;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class ExportPrintParams {
	
	// Klucze parametrów
	public static final String STR_NAME = "NAME";
	public static final String STR_ORDER = "ORDER";
	public static final String STR_GROUP = "GROUP";
	public static final String STR_REPEAT = "REPEAT";
	public static final String STR_FIELD_COUNT = "FLDCNT";
	public static final String STR_ONLY_INFO = "ONLYINFO";
	// Kolumny
	public static final String STR_COLUMNS = "COLUMNS";
	public static final String STR_ORDER_NO = "ORDSEL";
	
	public static final String SPECIAL_COLUMN_EMPTY = "__EMPTY";
	
	/**
	 * Flags store 0 for on and 1 for off; the boolean getters compare only against the ON value,
	 * so any other stored integer reads as false.
	 */
	public static final int GROUP_ON = 0;
	public static final int GROUP_OFF = 1;
	public static final int REPEAT_ON = 0;
	public static final int REPEAT_OFF = 1;
	public static final int ONLY_INFO_ON = 0;
	public static final int ONLY_INFO_OFF = 1;
	
private Param paramsChangeParam;
	
	public ExportPrintParams() {
		this(FinalRecord.ZERO);
	}
	
	public ExportPrintParams(ReadOnlyRecord r) {
		// -1 means no active column; it is set before columns are added because insertColumn may
		// shift it, though never for a non-negative insert position.
		activeColumn = -1;
		paramsChangeParam = new Param();
		ReadOnlyArray a = r.getArray(ExportPrintParams.STR_COLUMNS);
		columnArray = new Array();
		if (a != null) {
			for (int i = 0; i < a.getSize(); i++) {
				addColumn(new ExportPrintColumn(a.getRecord(i)));
			}
		}
		setParams(r);
	}
	
	public int getColumnCount() {
		return columnArray.getSize();
	}
	
	public ExportPrintColumn getColumn(int index) {
		return (ExportPrintColumn)columnArray.get(index);
	}
	
	public void insertColumn(int index, ExportPrintColumn field) {
		columnArray.insert(index, field);
		// Keeps the active index on the same column after an insert at or before it, e.g. active 2
		// with an insert at 1 becomes 3.
		if (activeColumn >= index) activeColumn++;
	}
	
	public void moveColumn(int from, int to) {
		columnArray.move(from, to);
		if (activeColumn == from) activeColumn = to;
	}
	
	public void addColumn(ExportPrintColumn field) {
		insertColumn(getColumnCount(), field);
	}
	
	public void putColumn(int index, ExportPrintColumn field) {
		columnArray.put(index, field);
	}
	
	public void removeColumn(int index) {
		columnArray.remove(index);
		// Removing the active column clears the selection to -1.
		if (activeColumn == index) activeColumn = -1;
	}
	
	public boolean existsColumn(String fieldId){
		for (int i = 0; i < getColumnCount(); i++){
			if (getColumn(i).id.equals(fieldId)) return true;
		}
		return false;
	}
	
	private Array columnArray;
	
	public void setActiveColumn(int index) {
		activeColumn = index;
	}
	
	public int getActiveColumn() {
		return activeColumn;
	}
	
	/**
	 * Sum of the column lengths in character units; ExportPrintGrid multiplies it by its unit
	 * width to get its preferred width.
	 */
	public int getTotalLenght() {
		int len = 0;
		for (int i = 0; i < getColumnCount(); i++) {
			len += getColumn(i).length;
		}
		return len;
	}
	
	private int activeColumn;
	
	public Param getParamsChangeParam() {
		return paramsChangeParam;
	}
	
	private String name;
	
	public Record getParams() {
		Record r = new Record();
		r.put(STR_NAME, name);
		r.put(STR_ORDER, order);
		r.put(STR_GROUP, group);
		r.put(STR_REPEAT, repeat);
		r.put(STR_FIELD_COUNT, fieldCount);
		r.put(STR_ONLY_INFO, onlyInfo);
		r.put(STR_ORDER_NO, orderNo);
		return r;
	}
	
	public void setParams(ReadOnlyRecord r) {
		name = r.getString(STR_NAME);
		// Defaults when a key is missing: order "ID", grouping, repetition and only-info off,
		// field count 1, order number 0.
		order = r.getString(STR_ORDER, "ID");
		group = r.getInt(STR_GROUP, GROUP_OFF);
		repeat = r.getInt(STR_REPEAT, REPEAT_OFF);
		fieldCount = r.getInt(STR_FIELD_COUNT, 1);
		onlyInfo = r.getInt(STR_ONLY_INFO, ONLY_INFO_OFF);
		orderNo = r.getInt(STR_ORDER_NO, 0);
	}

	private String order;
	private int fieldCount;
	private int group;
	private int repeat;
	private int onlyInfo;
	private int orderNo;
	
	public String getName() {
		return name;
	}
	
	public String getOrder() {
		return order;
	}
	
	public boolean getRepeat() {
		if (repeat == REPEAT_ON) return true;
		else return false;
	}
	
	public boolean getGroup() {
		if (group == GROUP_ON) return true;
		else return false;
	}
	
	public boolean getOnlyInfo() {
		if (onlyInfo == ONLY_INFO_ON) return true;
		else return false;
	}
	
	public int getFieldCount() {
		return fieldCount;
	}
	
	public Record toRecord() {
		Record result = getParams();
		Array columns = new Array();
		for (int i = 0; i < getColumnCount(); i++) {
			columns.add(getColumn(i).toRecord());
		}
		// Stored under COLUMNS, the same key the constructor reads, so columns survive a round
		// trip.
		result.put(ExportPrintParams.STR_COLUMNS, columns);
		return result;
	}
	
}
