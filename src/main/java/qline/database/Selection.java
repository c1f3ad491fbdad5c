/*
 * Reads and changes the selection by searching the table on one key field, and reuses searchRec
 * both as the search key and as the record to add. Bulk changes walk a main table whose rows carry
 * the selection state in a SELECTED field, batching adds and deletes. createSelectionLookupInfo
 * builds a lookup on the SELECTION table keyed by the selection id and the record ID.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.Record;

/**
 * Zaznaczenie rekordów przechowywane w tabeli, w której obecność rekordu o danym RECID oznacza zaznaczenie.
 */
public class Selection
{
	public static final String SELECTED_FIELD = "SELECTED";
	public static final String SELECTION_SELID = "SELID";
	public static final String SELECTION_RECID = "RECID";
	private Table table;
	private Record searchRec = new Record();

	public Selection(Table table)
	{
		this.table = table;
	}

	/**
	 * Positions the table at the search result and counts it as a hit only when the first order
	 * field matches searchRec, so a nearby record does not count.
	 */
	private boolean search(long id)
	{
		searchRec.put(SELECTION_RECID, id);
		table.search(searchRec);
		if (!table.isCurrent())
			return false;
		if (table.compare(table.get(), searchRec, 1) == 0)
			return true;
		return false;
	}

	public boolean isSelected(long id)
	{
		return search(id);
	}

	public boolean setSelected(long id, boolean selected)
	{
		if (search(id) == selected)
			return true;
		if (selected)
			return table.tryAdd(searchRec);
		else
			return table.tryDelete();
	}

	/**
	 * Takes the caller's oldState instead of searching, so it relies on searchRec and the table
	 * position left by an earlier search for the same id.
	 */
	public boolean setSelected(long id, boolean selected, boolean oldState)
	{
		if (oldState == selected)
			return true;
		if (selected)
			return table.tryAdd(searchRec);
		else
			return table.tryDelete();
	}

	/**
	 * Returns the new state when the change succeeds: a successful delete gives false and a
	 * successful add gives true.
	 */
	public boolean invertSelection(long id)
	{
		if (search(id))
			return !table.tryDelete();
		else
			return table.tryAdd(searchRec);
	}

	private boolean invertSelection(long id, boolean selected)
	{
		if (selected)
			return !table.tryDelete();
		else
			return table.tryAdd(searchRec);
	}

	/**
	 * No other method may be called afterwards, since table is null.
	 */
	public void dispose()
	{
		table.dispose();
		table = null;
	}

	public long getCount()
	{
		return table.getRecordCount();
	}

	public Table getTable()
	{
		return table;
	}

	public void selectAll(Table mainTable)
	{
		changeAll(mainTable, false);
	}

	public void unselectAll(Table mainTable)
	{
		table.deleteTable();
	}

	public void invertAll(Table mainTable)
	{
		changeAll(mainTable, true);
	}

	/**
	 * Select-all only adds unselected rows, while invert also deletes selected ones. Each key is
	 * copied because searchRec is reused for every row, and rows marked __GRPLINE__ are skipped.
	 * Batches of 60 are flushed as they fill and the rest after the loop, before mainTable's saved
	 * state is restored.
	 */
	private void changeAll(Table mainTable, boolean invert)
	{
		TableState tstate = new TableState();
		tstate.readState(mainTable);
		mainTable.setFirst();
		Array addArr = null;
		Array delArr = null;
		while (mainTable.isCurrent())
		{
			if (addArr == null)
				addArr = new Array();
			if (delArr == null)
				delArr = new Array();
			FinalRecord r = mainTable.get();
			boolean selected = r.get("SELECTED") != null;
			boolean virtual = r.get("__GRPLINE__") != null;
			long id;
			if (!virtual)
			{
				id = r.getLong("ID");
				searchRec.put(
					SELECTION_RECID, 
					new Long(id));
				if (invert)
				{
					if (!selected)
						addArr.add(new Record(
							searchRec));
					else
						delArr.add(new Record(searchRec));
				}
				else
				{
					if (!selected)
						addArr.add(new Record(searchRec));
				}
			}
			mainTable.next();
			if (addArr.getSize() >= 60) {
				table.addBlock(addArr);
				addArr = null;
			}
			if (delArr.getSize() >= 60) {
				table.deleteBlock(delArr);
				delArr = null;
			}
		}
		if (addArr != null && addArr.getSize() > 0)
			table.addBlock(addArr);
		if (delArr != null && delArr.getSize() > 0)
			table.deleteBlock(delArr);
		tstate.writeState(mainTable);
	}

    public static LookupInfo createSelectionLookupInfo(String baseTableName)
    {
        BaseNode baseNode = Application.app.getBaseTabDefBlock(baseTableName).getBaseNode();
        long id = baseNode.getSelectionId(baseTableName);
        Array searchArr = new Array();
        LookupKeyField keyPart;
        keyPart = new LookupKeyField(null, Selection.SELECTION_SELID, new Long(id));
        searchArr.add(keyPart);
        keyPart = new LookupKeyField("ID", Selection.SELECTION_RECID, null);
        searchArr.add(keyPart);
        return new LookupInfo("SELECTION", searchArr, Array.createOneElementArray(Selection.SELECTION_RECID),
            Array.createOneElementArray(Selection.SELECTED_FIELD));
    }
}
