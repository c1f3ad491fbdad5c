/*
 * Holds a server-side transaction, identified by the handle the server returns; -1 means none is
 * open. One constructor starts a top-level transaction, and the other starts one nested under a
 * parent's handle. Each request is written, flushed and status-checked before the handle is read.
 * SepTables register themselves while open, and closing fails until all of them are removed.
 */
package qline.sep;

import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;

class SepRawTransaction
{
	SepClient client;

	int handle;

	/**
	 * Tables currently open in this transaction, keyed by the table itself.
	 */
	HashTable openTables;

	SepRawTransaction(SepClient c, SepRawTransaction parent)
	{
		handle = -1;
		openTables = new HashTable();

		client = c;
		// The parent must already hold a valid handle, because that handle is sent as the nesting
		// target.
		openTransaction(parent.getHandle());
	}

	SepRawTransaction(SepClient c)
	{
		handle = -1;
		openTables = new HashTable();

		client = c;
		createTransaction();
	}

	int getHandle()
	{
		return handle;
	}

	void createTransaction()
	{
		// command: create transaction
		client.getPipe().writeInt(3);
		client.getPipe().flush();
		client.getPipe().checkError();
		// The new handle is read only after a zero status, so a failed request leaves the handle
		// at -1.
		handle = client.getPipe().readInt();
	}

	void openTransaction(int parentHandle)
	{
		// command: open nested transaction
		client.getPipe().writeInt(4);
		client.getPipe().writeInt(parentHandle);
		client.getPipe().flush();
		client.getPipe().checkError();
		handle = client.getPipe().readInt();
	}

	void addTable(SepTable t)
	{
		openTables.put(t, t);
	}

	void deleteTable(SepTable t)
	{
		openTables.remove(t);
	}

	void closeTransaction(boolean accept)
	{
		// A transaction that was never opened or is already closed is ignored, so accept or refuse
		// can be called more than once.
		if (handle == -1)
			return;

		ReadOnlyArray tables = openTables.getValues();
		if (tables.getSize() != 0)
			throw new SepError("One or more tables haven't been closed (" + tables + ")");

		// command: accept (5) or refuse (6) transaction
		client.getPipe().writeInt((accept ? 5 : 6));
		client.getPipe().writeInt(handle);
		client.getPipe().flush();
		client.getPipe().checkError();
		// Reset only after the server reports success; if checkError throws, the handle stays and
		// the close can be tried again.
		handle = -1;
	}

	void acceptTransaction()
	{
		closeTransaction(true);
	}

	void refuseTransaction()
	{
		closeTransaction(false);
	}

}
