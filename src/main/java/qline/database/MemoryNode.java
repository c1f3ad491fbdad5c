/*
 * Keeps in-memory tables in a hash table keyed by name, creating them on demand and discarding all
 * of them whenever the connection is opened. Opening by definition always builds a new table under
 * the base table name, replacing any earlier one. Opening by name reuses an existing table.
 */
package qline.database;

import qline.basics.HashTable;
import qline.config.BaseTabDefBlock;
import qline.config.TabDefinitionBlock;

public class MemoryNode extends BaseNode {

    /**
     * Starts null; openConnection or clearTables must run before any table is opened or looked up.
     */
    private HashTable tables;
    
    public MemoryNode() {
        super(1, NullServerFileCreator.INSTANCE);
    }

    public void openConnection() {
        clearTables();
    }

    public MemoryTable openTable(TabDefinitionBlock tdb) {
        BaseTabDefBlock bt = new BaseTabDefBlock(tdb);
        String baseName = tdb.getBaseTableName();
        MemoryTable t = new MemoryTable(baseName, bt);
        tables.put(baseName, t);
        return t;
    }

    public MemoryTable openTable(String tableName) {
        if (tables.get(tableName) == null) {
            tables.put(tableName, new MemoryTable(tableName));
        }
        return (MemoryTable) tables.get(tableName);
    }

    public void dispose() {
    }

    public void clearTables() {
        tables = new HashTable();
    }

    public Transaction createTransaction() {
        return new MemoryTransaction(this);
    }

    /**
     * Unknown names are ignored; for a known name, the table checks and sets its own
     * auto-increment value.
     */
    public void checkAndSetAutoInc(String name, long value) {
        MemoryTable t = (MemoryTable) tables.get(name);
        if (t == null) {
            return;
        }
        t.checkAndSetAutoInc(value);
    }
    
}
