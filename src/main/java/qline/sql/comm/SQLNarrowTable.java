/*
 * Presents a table restricted to fixed leading key values: the first narrowLength fields of the
 * source table's order are pinned to the values in narrowRecord. The constructor clones the
 * source, invalidates the original, and rewrites the clone's query with a WHERE narrowing built
 * from the query's existing narrow fields plus the pinned ones. It then removes the pinned fields
 * from the clone's order. Record writes go to the clone after the pinned values are set in each
 * record, so added or modified rows carry them.
 */
package qline.sql.comm;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.NarrowArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.FastTunnelTable;
import qline.database.Table;
import qline.sql.statement.SQLQuery;

public class SQLNarrowTable extends FastTunnelTable
{
    /**
     * Supplies the value for each pinned field, read by field name.
     */
    FinalRecord narrowRecord;
    int narrowLength;
    /**
     * Names of the pinned fields, taken from the source order before the source is invalidated.
     */
    private ReadOnlyArray narrowOrder;

    public SQLNarrowTable(final Table table, final FinalRecord narrowRecord,
            final int narrowLength)
    {
        super(null);
        this.narrowLength = narrowLength;
        this.narrowRecord = narrowRecord;
        narrowOrder = new NarrowArray(table.getOrder(), 0, narrowLength)
                .makeFinal();
        // The clone becomes the wrapped table t, and the original is invalidated right after.
        t = (Table) table.clone();
        table.invalidate();
        // specjalny SQLQuery dla t
        SQLQuery q = t.getQuery();
        // The query's existing narrow fields come first, then the pinned ones; for example, (X)
        // plus (A) gives (X,A). The narrow record merges both sets of values in the same way.
        final Array queryNarrowOrder = new Array(q.getNarrowOrder());
        narrowOrder.appendTo(queryNarrowOrder);
        final Record queryNarrowRecord = new Record(q.getNarrowRecord());
        narrowRecord.copyTo(queryNarrowRecord);
        q = q.setWhereNarrow(queryNarrowOrder.makeFinal(),
                queryNarrowRecord.makeFinal());
        t.setQuery(q);
        ReadOnlyArray order = t.getOrder();
        // Example: order (A,B,C) with narrowLength 1 leaves (B,C) on the wrapped table. Narrowed
        // by its whole order, the table keeps that order (SQLQuery takes no empty one).
        order = new NarrowArray(order, narrowLength,
                order.getSize() - narrowLength);
        if (order.getSize() > 0)
            t.setOrder(order);
    }

    private void fillRecord(final Record record)
    {
        String fieldName;
        // Sets each pinned field to its value from narrowRecord, whatever the caller put there.
        for (int i = 0; i < narrowLength; i++) {
            fieldName = narrowOrder.getString(i);
            record.put(fieldName, narrowRecord.get(fieldName));
        }
    }

    private ReadOnlyRecord fillRecord(final ReadOnlyRecord record)
    {
        // Fills a new Record built from the given one and returns it frozen.
        final Record newRecord = new Record(record);
        fillRecord(newRecord);
        return newRecord.makeFinal();
    }

    private ReadOnlyArray fillRecordArray(final ReadOnlyArray array)
    {
        final Array newArray = new Array();
        final int count = array.getSize();
        for (int i = 0; i < count; i++) {
            // Each element must be a ReadOnlyRecord, or the cast throws ClassCastException.
            newArray.add(fillRecord((ReadOnlyRecord) array.get(i)));
        }
        return newArray.makeFinal();
    }

    @Override
    public Record newRecord()
    {
        final Record rec = t.newRecord();
        fillRecord(rec);
        return rec;
    }

    @Override
    public void modify(final ReadOnlyRecord record)
    {
        t.modify(fillRecord(record));
    }

    @Override
    public void add(final ReadOnlyRecord record)
    {
        t.add(fillRecord(record));
    }

    @Override
    public void addBlock(final ReadOnlyArray arr)
    {
        t.addBlock(fillRecordArray(arr));
    }

    @Override
    public void deleteBlock(final ReadOnlyArray arr, final int searchLength)
    {
        // The pinned values are filled in before the block reaches the wrapped table; searchLength
        // is passed on as given.
        t.deleteBlock(fillRecordArray(arr), searchLength);
    }
}
