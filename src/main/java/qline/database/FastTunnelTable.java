/*
 * Forwards block reads and writes, prefix lookups and deletions, and the record count directly to
 * the wrapped table t. Subclasses inherit these bulk operations and can override only those whose
 * records they must change.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

public class FastTunnelTable extends TunnelTable {

    public FastTunnelTable(Table t) {
        super(t);
    }

    public Array getUpBlock(int count) {
        return t.getUpBlock(count);
    }
    
    public Array getDownBlock(int count) {
        return t.getDownBlock(count);
    }

    public void deleteBlock(ReadOnlyArray arr, int searchLength) {
        t.deleteBlock(arr, searchLength);
    }
    
    public void addBlock(ReadOnlyArray arr) {
        t.addBlock(arr);
    }
    
    public void deletePrefix(ReadOnlyRecord rec, int searchLength) {
        t.deletePrefix(rec, searchLength);
    }

    public ReadOnlyArray getPrefix(ReadOnlyRecord rec, int searchLength) {
        return t.getPrefix(rec, searchLength);
    }
    
    public ReadOnlyArray getBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
        return t.getBlock(from, to, searchLength);
    }

    public void deleteBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
        t.deleteBlock(from, to, searchLength);
    }

    public long getRecordCount() {
        return t.getRecordCount();
    }
    
    /**
     * Builds a chain description: this table's text, then "<-", then the wrapped table's own
     * chain, so nested wrappers read from the outermost inward.
     */
    public String toTableStreamString() {
        return this + "<-" + t.toTableStreamString();
    }
    
    
}
