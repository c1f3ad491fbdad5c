/*
 * Wraps a table so that a fixed set of field values, taken from a template record at construction,
 * is written into every record that passes through in either direction. Added and modified records
 * get the values before they reach the wrapped table. Records read one at a time or in blocks get
 * them on the way out. Deletes, prefix lookups and the record count pass through unchanged from
 * FastTunnelTable.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class FillUpTable extends FastTunnelTable {

    /**
     * fields and values are parallel: values.get(i) holds the template's value for
     * fields.getString(i), captured once in the constructor.
     */
    private ReadOnlyArray fields;
    private ReadOnlyArray values;
    
    public FillUpTable(Table t, ReadOnlyRecord rec) {
        super(t);
        fields = rec.getFields();
        Array arr = new Array();
        for (int i = 0; i < fields.getSize(); i++) {
            arr.add(rec.get(fields.getString(i)));
        }
        values = arr;
    }

    /**
     * Changes and returns the given record itself, overwriting any value it already has in a fixed
     * field.
     */
    private Record fillUpRec(Record rec) {
        for (int i = 0; i < fields.getSize(); i++) {
            rec.put(fields.getString(i), values.get(i));
        }
        return rec;
    }

    private Array fillRecordArray(ReadOnlyArray arr) {
        // A null block from the wrapped table becomes an empty array, so callers of the block
        // reads always receive an array from here.
        if (arr == null) {
            return new Array();
        }
        Array newArr = new Array();
        for (int i = 0; i < arr.getSize(); i++) {
            // Each record is wrapped in a new Record before filling, and is stored in its final
            // form.
            Record rec = new Record(arr.getRecord(i));
            newArr.add(fillUpRec(rec).makeFinal());   
        }
        return newArr;
    }
    
    public void modify(ReadOnlyRecord r) {
        t.modify(fillUpRec(new Record(r)));
    }

    public void add(ReadOnlyRecord r) {
        t.add(fillUpRec(new Record(r)));
    }
    
    public void addBlock(ReadOnlyArray arr) {
        Array newArr = new Array();
        for (int i = 0; i < arr.getSize(); i++) {
            // Added records are passed on without makeFinal, unlike the records returned by the
            // read paths.
            newArr.add(fillUpRec(new Record(arr.getRecord(i))));
        }
        t.addBlock(newArr);
    }
    
    public Record newRecord() {
        return fillUpRec(t.newRecord());
    }
    
    public FinalRecord get() {
        return fillUpRec(new Record(t.get())).makeFinal();
    }
    
    public ReadOnlyArray getBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength) {
        ReadOnlyArray arr = t.getBlock(from, to, searchLength);
        return fillRecordArray(arr);
    }

    public Array getUpBlock(int count) {
        Array arr = t.getUpBlock(count);
        return fillRecordArray(arr);
    }
    
    public Array getDownBlock(int count) {
        Array arr = t.getDownBlock(count);
        return fillRecordArray(arr);
    }
    
}
