/*
 * Presents the wrapped table in reverse order. Its ends, first and last, next and prev, and move
 * directions all swap. A search for the first match asks t for the last one, and every comparison
 * is negated.
 */
package qline.database;

import qline.basics.Compare;
import qline.basics.ReadOnlyRecord;
import qline.basics.ReverseCompare;

public class ReverseOrderTable extends TunnelTable
{
	public ReverseOrderTable(qline.database.Table table)
	{
		super(table);
	}

	public boolean isBof()
	{
		return t.isEof();
	}

	public boolean isEof()
	{
		return t.isBof();
	}

	public int moveBy(int count)
	{
		// moveBy(2) moves t by -2, and the distance t reports is negated back.
		return -t.moveBy(-count);
	}

	public void search(ReadOnlyRecord record, int length, boolean first)
	{
		t.search(record, length, !first);
	}

	public void setBof()
	{
		t.setEof();
	}

	public void setEof()
	{
		t.setBof();
	}

	public int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length)
	{
		return (t.compare(l, r, length) * -1);
	}

	public Compare getRecordCompare()
	{
		return new ReverseCompare(t.getRecordCompare());
	}

	public void prev()
	{
		t.next();
	}

	public void next()
	{
		t.prev();
	}

	public void setFirst()
	{
		t.setLast();
	}

	public void setLast()
	{
		t.setFirst();
	}
}
