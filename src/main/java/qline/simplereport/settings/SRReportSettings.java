/*
 * Holds one simple report's settings: name, table, ordering fields, grouping length, ordered
 * column settings, default data source and output, and page size. Columns are kept both in an
 * ordered array, which fixes column order and total width, and in a record keyed by column id,
 * which answers hasColumn. addColumnSettings, restore and remove update both. restore reads a
 * record, with defaults for absent fields, under the same field names that save writes, so the two
 * must change together.
 */
package qline.simplereport.settings;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.io.File;
import qline.qwindows.settingschooser.SettingsObject;
import qline.simplereport.PageSize;

public class SRReportSettings extends SettingsObject {
	
	/**
	 * Column order of the report; getColumn, findColumn, getWidth and save all follow it.
	 */
	private Array columnSettings = new Array();
	/**
	 * The same column objects as columnSettings, keyed by column id; move leaves it alone because
	 * order does not matter here.
	 */
	private Record columnMap = new Record();
	/**
	 * Null until restored or set; restore falls back to a final array holding "ID".
	 */
	private ReadOnlyArray orderFields = null;
	/**
	 * The validator requires this to be at most the number of order fields.
	 */
	private int groupingLength = 0;
	private String name;
	private String tabName;
	private String dataSource;
	private String output;
	private boolean landscape;
	/**
	 * Page size in millimetres; restore defaults to 210 wide and 297 high.
	 */
	private int pageWidthInMM;
	private int pageHeightInMM;
	/**
	 * Stored and read back only; getPageSize ignores it.
	 */
	private int pageSizeNo;
	
	/**
	 * Field names in the persisted record; renaming any of them stops stored settings from being
	 * read back.
	 */
	private static final String FLD_NAME = "name";
	private static final String FLD_TAB = "tab";
	private static final String FLD_COLUMN_SETTINGS = "columnSettings";
	private static final String FLD_GROUPING_LENGTH = "groupingLength";
	private static final String FLD_ORDER_FIELDS = "orderFields";
	private static final String FLD_DEFAULT_DATA_SOURCE = "dataSource";
	private static final String FLD_DEFAULT_OUTPUT = "output";
	private static final String FLD_PAGE_WIDTH = "pageWidth";
	private static final String FLD_PAGE_HEIGHT = "pageHeight";
	private static final String FLD_LANDSCAPE = "landScape";
	private static final String FLD_PAGE_SIZE = "pageSize";
	
	/**
	 * All other fields keep their defaults; tabName and orderFields stay null.
	 */
	public SRReportSettings(String id, String name) {
		this(id);
		this.name = name;
	}
	
	private SRReportSettings(String id) {
		super(id);
	}

	public SRReportSettings(String id, ReadOnlyRecord record) {
		this(id);
		restore(record);
	}

	public SRReportSettings(String id, File f) {
		this(id);
		restore(f);
	}
	
	/**
	 * The name is set again after restore, because restore overwrites it with the record's name or
	 * "***".
	 */
	public SRReportSettings(String id, String name, ReadOnlyRecord record) {
		this(id, name);
		restore(record);
		this.name = name;
	}

	public boolean hasColumn(String columnId) {
		return columnMap.hasField(columnId);
	}
	
	/**
	 * Linear scan that stops at the first matching id; returns -1 when no column has that id.
	 */
	public int findColumn(String columnId) {
		int result = -1;
		for (int i=0; i<getColumnCount() && result == -1; i++) {
			if (getColumn(i).getId().equals(columnId)) result = i;
		}
		return result;
	}
	
	/**
	 * A missing name becomes "***" and missing columns become an empty list. columnSettings is
	 * replaced with a new array before the record's column sub-records are added.
	 */
	protected void restore(ReadOnlyRecord r) {
		name = r.getString(FLD_NAME, "***");
		tabName = r.getString(FLD_TAB);
		orderFields = ((ReadOnlyArray) r.get(FLD_ORDER_FIELDS,Array.createArray("ID"))).makeFinal();
		groupingLength = r.getInt(FLD_GROUPING_LENGTH, 0);
		columnSettings = new Array();
		ReadOnlyArray columnRecArray = (ReadOnlyArray)r.get(FLD_COLUMN_SETTINGS, FinalArray.ZERO);
		for (int i=0; i<columnRecArray.getSize(); i++) {
			SRColumnSettings s = new SRColumnSettings(columnRecArray.getRecord(i));
			columnSettings.add(s);
			columnMap.put(s.getId(), s);
		}
		dataSource = r.getString(FLD_DEFAULT_DATA_SOURCE);
		output = r.getString(FLD_DEFAULT_OUTPUT); 
		pageWidthInMM = r.getInt(FLD_PAGE_WIDTH, 210);
		pageHeightInMM = r.getInt(FLD_PAGE_HEIGHT, 297);
		landscape = r.getBoolean(FLD_LANDSCAPE, false);
		pageSizeNo = r.getInt(FLD_PAGE_SIZE, 0);
	}
	
	/**
	 * The parent's fields go in first, then this class's fields into the same record.
	 */
	public ReadOnlyRecord toRecord(Record r) {
		super.toRecord(r);
		save(r);
		return r;
	}
	
	/**
	 * Each column is saved into its own sub-record, in column order, under FLD_COLUMN_SETTINGS.
	 */
	protected Record save(Record r) {
		r.put(FLD_NAME, name);
		r.put(FLD_TAB, tabName);
        r.put(FLD_DEFAULT_DATA_SOURCE, dataSource);
        r.put(FLD_DEFAULT_OUTPUT, output);
		r.put(FLD_GROUPING_LENGTH, groupingLength);
		r.put(FLD_ORDER_FIELDS, orderFields);
		r.put(FLD_LANDSCAPE, landscape);
		r.put(FLD_PAGE_WIDTH, pageWidthInMM);
		r.put(FLD_PAGE_HEIGHT, pageHeightInMM);
		r.put(FLD_PAGE_SIZE, pageSizeNo);
		Array columnRecArray = new Array();
		for (int i=0; i<getColumnCount(); i++) {
			Record colR = new Record();
			getColumn(i).save(colR);
			columnRecArray.add(colR); 
		}
		r.put(FLD_COLUMN_SETTINGS, columnRecArray);
		return r;
	}
	
	public void move(int from, int to) {
		columnSettings.move(from,to);
	}
	
	/**
	 * The column is fetched before removal so its id can be dropped from columnMap.
	 */
	public void remove(int i) {
		SRColumnSettings s = getColumn(i);
		columnSettings.remove(i);
		columnMap.removeField(s.getId());
	}
	
	public int getColumnCount() {
		return columnSettings.getSize();
	}
	
	/**
	 * An index outside 0 to count minus 1 returns null instead of throwing.
	 */
	public SRColumnSettings getColumn(int i) {
		if (i<getColumnCount() && i > -1)
			return (SRColumnSettings)columnSettings.get(i);
		else
			return null;
	}
	
	/**
	 * Sum of column widths; for example, columns of width 30 and 50 give 80.
	 */
	public int getWidth() {
		int result = 0;
		for (int i=0; i<columnSettings.getSize(); i++)
			result += ((SRColumnSettings)columnSettings.get(i)).getWidth();
		return result;
	}
	
	public void addColumnSettings(SRColumnSettings settings) {
		columnSettings.add(settings);
		columnMap.put(settings.getId(), settings);
	}

	public int getGroupingLength() {
		return groupingLength;
	}

	public ReadOnlyArray getOrderFields() {
		return orderFields;
	}

	public String getName() {
		return name;
	}

	public void setGroupingLength(int groupingLength) {
		this.groupingLength = groupingLength;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderFields(ReadOnlyArray orderFields) {
		this.orderFields = orderFields;
	}	
	
	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public int getPageHeightInMM() {
		return pageHeightInMM;
	}

	public void setPageHeightInMM(int pageHeightInMM) {
		this.pageHeightInMM = pageHeightInMM;
	}

	public int getPageWidthInMM() {
		return pageWidthInMM;
	}

	public void setPageWidthInMM(int pageWidthInMM) {
		this.pageWidthInMM = pageWidthInMM;
	}

	public PageSize getPageSize() {
		return new PageSize(pageWidthInMM, pageHeightInMM, landscape);
	}

	public int getPageSizeNo() {
		return pageSizeNo;
	}

	public void setPageSizeNo(int pageSizeNo) {
		this.pageSizeNo = pageSizeNo;
	}
	
}
