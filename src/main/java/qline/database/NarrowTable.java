/*
 * Wraps the table that the base node's getNarrowTable returns for a table, a narrowing record and
 * a length. The single-value constructor builds a one-field record keyed by the table's first
 * order field and passes length 1.
 */
package qline.database;

import qline.basics.FinalRecord;
import qline.basics.Record;

public class NarrowTable extends FastTunnelTable
{
	public NarrowTable(Table table, FinalRecord narrowRecord, int narrowLength)
	{
		super(table.getTransaction().getBaseNode().getNarrowTable(table, narrowRecord, narrowLength));
	}

	public NarrowTable(Table table, Object narrowObject)
	{
		super(table.getTransaction().getBaseNode().getNarrowTable(table, createOneElementRecord(narrowObject, table), 1));
	}

	private static FinalRecord createOneElementRecord(Object obj, Table table)
	{
		Record r = new Record();
		r.put(table.getOrder().getString(0), obj);
		return r.makeFinal();
	}
}
