/*
 * Builds, at construction, a map from table id to BaseTabDefBlock for every base table in a
 * TabBlockHolder, and lets CreateBaseTabDefBlockTrigger plugins decide whether each one is added.
 * Lookups try the name as given first, then the name rewritten by BaseNameExpanderTrigger.
 */
package qline.config;

import qline.basics.FinalRecord;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;
import qline.database.BaseNameExpanderTrigger;
import qline.database.BaseNameExpanderTriggerResult;
import qline.database.CreateBaseTabDefBlockTrigger;
import qline.database.CreateBaseTabDefBlockTriggerResult;

/**
	Obsługuje kompletną listę wszystkich tabel qlinea odczytanych z plików konfiguracyjnych.
	Zawiera zbiór obiektów BaseTabDefBlock - bazowych definicji tabel konfiguracyjnych
*/
public class BaseTableHolder
{
	private HashTable tables;

	public BaseTableHolder(TabBlockHolder hld)
	{
		createBaseTables(hld);
	}

	private void createBaseTables(TabBlockHolder hld)
	{
		tables = new HashTable();
		ReadOnlyArray tabIds = hld.getKeys();
		for(int i = 0; i < tabIds.getSize(); i++)
			{
				TabDefinitionBlock tab = hld.getTabDefinitionBlock(tabIds.getString(i));

				if(!tab.isBaseTable()) continue;

				// The trigger sees the map built so far. A null result, or one with doadd set,
				// adds the block; doadd false skips the table.
				CreateBaseTabDefBlockTriggerResult cbtr = CreateBaseTabDefBlockTrigger.trigger.createBaseTabDefBlock(tables, tab);
				if(cbtr == null || cbtr.doadd) {
					BaseTabDefBlock baseBlock = new BaseTabDefBlock(tab);
					// The key is the block's table id, which the one-argument constructor takes
					// from getBaseTableName.
					tables.put(baseBlock.getTableId(), baseBlock);
				}
			}
	}

	private String expandName(String tablename)
	{
		BaseNameExpanderTriggerResult exp = BaseNameExpanderTrigger.trigger.expandName(tablename);
		if(exp == null) return tablename;
		return exp.tablename;
	}

	public BaseTabDefBlock getTableBlock(String tableName)
	{
		// Returns null when neither name is found. getNewRecord, getFields and hasField
		// dereference the result, so they need a name that resolves.
		if(tables.get(tableName) == null) return (BaseTabDefBlock)tables.get(expandName(tableName));
		else return (BaseTabDefBlock)tables.get(tableName);
	}

	FinalRecord getNewRecord(String tableName)
	{
		return getTableBlock(tableName).getNewRecord();
	}

	public HashTable getBaseTables()
	{
		return tables;
	}

	public ReadOnlyArray getFields(String tableName)
	{
		BaseTabDefBlock block = getTableBlock(tableName);
		return block.getFieldIds();
	}

	public boolean hasField(String tableId, String field)
	{
		if(getTableBlock(tableId).getFieldIds().find(field) != -1) return true;
		return false;
	}
}
