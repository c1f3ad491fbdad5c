/*
 * Holds default values by name and field in one two-level Record, creating the inner record on the
 * first put for a name; clear drops everything.
 */
package qline.recordedit;

import qline.basics.Record;

public class RecordEditDefValueManager
	{
	public synchronized void put(String name, String field, Object value)
		{
		Record r = (Record) rec.get(name, null);
		if (r == null)
			r = Record.createOneElementRecord(field, value);
		else
			r.put(field, value);
		rec.put(name, r);
		}

	public synchronized Object get(String name, String field)
		{
		Record r = (Record) rec.get(name, null);
		if (r == null)
			return null;
		return r.get(field, null);
		}

	public synchronized void clear()
		{
		rec = new Record();
		}

	/**
	 * Static, so every instance shares the same values.
	 */
	private static Record rec = new Record();
	}
