/*
 * Gives every add, modify and delete method here, single or block, an empty body, so writes
 * through this wrapper have no effect; newRecord returns an empty Record.
 */
package qline.database;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

public class NoModifyTable extends FastTunnelTable
{
	public NoModifyTable(Table t)
	{
		super(t);
	}

	public void deleteBlock(ReadOnlyArray arr, int searchLength)
	{
	}

	public void addBlock(ReadOnlyArray arr)
	{
	}

	public void deletePrefix(ReadOnlyRecord rec, int searchLength)
	{
	}

	public Record newRecord()
	{
		return new Record();
	}

	public void modify(ReadOnlyRecord r)
	{
	}

	public void add(ReadOnlyRecord r)
	{
	}

	public void delete()
	{
	}
}
