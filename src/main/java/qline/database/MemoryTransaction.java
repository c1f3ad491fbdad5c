/*
 * Transaction over a MemoryNode. Opening a table fetches it from the node, binds it to this
 * transaction and applies the requested order, while accepting or refusing changes does nothing.
 * Disposing drops the node reference, which is what isDisposed checks.
 */
package qline.database;

import qline.basics.ReadOnlyArray;
import qline.config.TabDefinitionBlock;

public class MemoryTransaction extends Transaction
{
	private MemoryNode node;

	public MemoryTransaction(MemoryNode node)
	{
		this.node = node;
	}

	/**
	 * A nested transaction shares the same node.
	 */
	public Transaction _openTransaction()
	{
		return new MemoryTransaction(node);
	}

	public void _acceptTransaction()
	{
	}

	public void _refuseTransaction()
	{
	}

	public void _dispose()
	{
		node = null;
	}

	public MemoryTable openTable(TabDefinitionBlock tdb, 
		ReadOnlyArray orderFields)
	{
		MemoryTable t = node.openTable(tdb);
		t.setTransaction(this);
		t.setOrder(orderFields);
		return t;
	}

	public Table _openTable(String tableName, 
		ReadOnlyArray orderFields, ReadOnlyArray lookups, 
		ReadOnlyArray fields)
	{
		MemoryTable t = node.openTable(tableName);
		t.setTransaction(this);
		t.setOrder(orderFields);
		return t;
	}

	public BaseNode getBaseNode()
	{
		return node;
	}

	public boolean isDisposed()
	{
		if (node == null)
			return true;
		else
			return false;
	}
}
