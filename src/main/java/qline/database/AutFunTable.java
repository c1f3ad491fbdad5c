/*
 * Wraps a table so that computed fields are filled in on every record passing through. This covers
 * records written through modify, add and addBlock, and records returned by newRecord, get and the
 * block readers. The fields come from the AutFunInfo list given at construction: each entry is
 * evaluated against the record, and its value is stored under its name. The actual reads and
 * writes go to the wrapped table t held by FastTunnelTable.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class AutFunTable extends FastTunnelTable
{
    private ReadOnlyArray autFuns;
    
    public AutFunTable(Table t, ReadOnlyArray autFuns)
    {
        super(t);
        this.autFuns = autFuns;
    }

    private Record fillUpRec(Record rec)
    {
        // Runs in list order on the record being filled, so a later function sees the values put
        // by earlier ones.
        for(int i = 0; i < autFuns.getSize(); i++)
        {
            AutFunInfo info = (AutFunInfo) autFuns.get(i);
            rec.put(info.getName(), info.count(rec));
        }
        return rec;
    }
    
    private Array fillRecordArray(ReadOnlyArray arr)
    {
        // A null block from the wrapped table becomes an empty array.
        if(arr == null)
            return new Array();
        Array newArr = new Array();
        for(int i = 0; i < arr.getSize(); i++)
        {
            // Fills a new Record built from each row, then freezes it with makeFinal.
            Record rec = new Record(arr.getRecord(i));
            newArr.add(fillUpRec(rec).makeFinal());
        }
        return newArr;
    }
    
    public void modify(ReadOnlyRecord r)
    {
        t.modify(fillUpRec(new Record(r)));
    }
    public void add(ReadOnlyRecord r)
    {
        t.add(fillUpRec(new Record(r)));
    }
    public void addBlock(ReadOnlyArray arr)
    {
        Array newArr = new Array();
        for (int i = 0; i < arr.getSize(); i++)
        {
            // Unlike the read paths, rows are passed on as mutable Records, not frozen ones.
            newArr.add(fillUpRec(new Record(arr.getRecord(i))));
        }
        t.addBlock(newArr);
    }
    public Record newRecord()
    {
        return fillUpRec(t.newRecord());
    }
    public FinalRecord get()
    {
        return fillUpRec(new Record(t.get())).makeFinal();
    }
    public ReadOnlyArray getBlock(ReadOnlyRecord from, ReadOnlyRecord to, int searchLength)
    {
        ReadOnlyArray arr = t.getBlock(from, to, searchLength);
        return fillRecordArray(arr);
    }
    public Array getUpBlock(int count)
    {
        Array arr = t.getUpBlock(count);
        return fillRecordArray(arr);
    }
    public Array getDownBlock(int count)
    {
        Array arr = t.getDownBlock(count);
        return fillRecordArray(arr);
    }
}
