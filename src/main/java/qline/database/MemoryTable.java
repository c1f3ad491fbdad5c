/*
 * Keeps a table's records in memory as final copies in a list sorted by the current order fields.
 * A cursor runs from -1, before the first record, to the record count, after the last. add and
 * modify place records with Array.qsearch and the inner comparer, and setOrder resorts the list
 * when the order field names change. String keys sort by a character rank table, and new IDs come
 * from a counter that starts at 1.
 */
package qline.database;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.sep.SepNode;
import qline.config.ConfigTableFieldTYPE;

public class MemoryTable extends Table
{
	private Array recArray;
	/**
	 * -1 means before the first record and the recArray size means after the last; testCurrent
	 * rejects both.
	 */
	private int currentIndex;
	private Transaction trans;
	private BaseTabDefBlock block;
	private FinalArray orderFields;
	private IntArray fieldTypes;

	/**
	 * Compares two records over their first complen order fields, using each field's type from
	 * block, and returns the first nonzero result; the result is 0 when all of them match or
	 * complen is 0.
	 */
	private class RecordCompare extends Compare
	{
		private int[] nrCzara;
		private int TABLESIZE = 3000;
		private int complen;

		/**
		 * Ranks characters by their place in the two order strings, counting up from 10; an '='
		 * makes the next character share the previous rank, so for "ab=c" a gets 10 and b and c
		 * both get 11. Characters not listed keep rank 0.
		 */
		public RecordCompare()
		{
			nrCzara = new int[TABLESIZE];
			int nowMax = 10;
			String compString = SepNode.STRINGORDERLINE1 +
						SepNode.STRINGORDERLINE2;
			for (int i = 0; i < TABLESIZE; i++)
				nrCzara[i] = 0;
			for (int i = 0; i < compString.length(); i++)
			{
				if (compString.charAt(i) == '=')
				{
					nowMax--;
					i++;
				}
				nrCzara[compString.charAt(i)] = nowMax;
				nowMax++;
			}
		}

		public int compare(Object l, Object r)
		{
			ReadOnlyRecord lr = ((ReadOnlyRecord)l);
			ReadOnlyRecord rr = ((ReadOnlyRecord)r);
			int res = 0;
			for (int i = 0; i < complen; i++)
			{
				Object lo = 
					lr.get(orderFields.getString(i));
				Object ro = 
					rr.get(orderFields.getString(i));
				// A null sorts before any non-null value, and two nulls are equal.
				if (ro == null || lo == null)
					res = nullComp(lo, ro);
				else
				{
					// typ pola: TYPE_DOUBLE - Double, TYPE_INT - liczba całkowita, TYPE_STRING - String
					if (fieldTypes.get(i) == ConfigTableFieldTYPE.TYPE_DOUBLE)
						res = Compare.compDouble(
							((Double) lo).doubleValue(), 
							((Double) ro).doubleValue());
					else if (fieldTypes.get(i) == ConfigTableFieldTYPE.TYPE_INT)
					{
						res = Compare.compDouble(
						((Number) lo).intValue(), 
						((Number) ro).intValue());
					}
					else if (fieldTypes.get(i) == ConfigTableFieldTYPE.TYPE_STRING)
					res = compareString((
							String) lo, (String) ro);
					else
						res = 0;
				}
				if (res != 0)
					return res;
			}
			return res;
		}

		private int nullComp(Object lo, Object ro)
		{
			if (lo == ro)
				return 0;
			if (lo == null)
				return -1;
			if (ro == null)
				return 1;
			return 0;
		}

		public void setComplen(int len)
		{
			complen = len;
		}

		private int nrChara(char c)
		{
			int ind = c;
			if (c > TABLESIZE - 1)
				return 0;
			return nrCzara[ind];
		}

		/**
		 * Compares ranks over the common length and then puts the shorter string first, so "ab"
		 * sorts before "abc"; characters of equal rank compare as equal.
		 */
		public int compareString(String s1, String s2)
		{
			int len1 = s1.length();
			int len2 = s2.length();
			int n = Math.min(len1, len2);
			int i = 0;
			int j = 0;

			if (i == j)
			{
				int p = i;
				for (int k = p; k < n + p; k++)
				{
					int c1 = nrChara(s1.charAt(k));
					int c2 = nrChara(s2.charAt(k));
					if (c1 != c2)
						return c1 - c2;
				}
			}
			return len1 - len2;
		}
	}

	private RecordCompare objCompare;

	private long maxId;

	public MemoryTable(String tableName)
	{
		this(tableName, Application.app.getBaseTabDefBlock(tableName));
	}

	public MemoryTable(String tableName, BaseTabDefBlock btdb)
	{
		this.block = btdb;
		recArray = new Array();
		currentIndex = -1;
		objCompare = new RecordCompare();
		setOrder(new Array());
		objCompare.setComplen(1);
		maxId = 1;
	}

	void setTransaction(Transaction t)
	{
		trans = t;
	}

	private void testCurrent()
	{
		if (isBof() || isEof())
			Basic.error("Nie znana bieżąca pozycja");
	}

	public FinalRecord get()
	{
		return recArray.getFinalRecord(currentIndex);
	}

	private long countMaxId()
	{
		long idrec = 0;
		for (int i = 0; i < recArray.getSize(); i++)
		{
			long curid = recArray.getRecord(i).getLong("ID");
			if (idrec < curid)
				idrec = curid;
		}
		return idrec;
	}

	/**
	 * The counter advances even if the record is never added, so IDs can have gaps.
	 */
	public Record newRecord()
	{
		Record rec = new Record(block.getNewRecord());
		rec.put("ID", new Long(maxId));
		maxId++;
		return rec;
	}

	public long getRecordCount()
	{
		return recArray.getSize();
	}

	/**
	 * Resets the key length to the full order, which search or compare may have shortened, before
	 * qsearch; the cursor ends on the new record.
	 */
	public void add(ReadOnlyRecord r)
	{
		objCompare.setComplen(orderFields.getSize());
		int prevIndex = recArray.qsearch(objCompare, r);
		recArray.insert(prevIndex, r.makeFinal());
		currentIndex = prevIndex;
	}

	/**
	 * The cursor keeps its index, so it lands on the next record, or after the last if the last
	 * record was removed.
	 */
	public void delete()
	{
		testCurrent();
		recArray.remove(currentIndex);
	}

	public boolean isBof()
	{
		if (currentIndex == -1)
			return true;
		return false;
	}

	public boolean isEof()
	{
		if (currentIndex == recArray.getSize())
			return true;
		return false;
	}

	public void setBof()
	{
		currentIndex = -1;
	}

	public void setFirst()
	{
		currentIndex = 0;
	}

	public void setEof()
	{
		currentIndex = recArray.getSize();
	}

	public void setLast()
	{
		currentIndex = recArray.getSize() - 1;
	}

	/**
	 * Removing before reinserting lets a changed key move the record to its new sorted place.
	 */
	public void modify(ReadOnlyRecord r)
	{
		testCurrent();
		recArray.remove(currentIndex);
		objCompare.setComplen(orderFields.getSize());
		int prevIndex = recArray.qsearch(objCompare, r);
		recArray.insert(prevIndex, r.makeFinal());
		currentIndex = prevIndex;
	}

	/**
	 * Clamps to -1 or the size and returns the distance actually moved: with 5 records at index 3,
	 * moveBy(4) stops at 5 and returns 2.
	 */
	public int moveBy(int count)
	{
		int prevpos = currentIndex;
		currentIndex += count;
		if (currentIndex >= recArray.getSize())
			currentIndex = recArray.getSize();
		else if (currentIndex < 0)
			currentIndex = -1;
		return currentIndex - prevpos;
	}

	/**
	 * Walks from pos by delta while records equal rec and returns the last match, or pos when pos
	 * itself differs: keys A,B,B,B,C with pos 2 and delta -1 give 1.
	 */
	private int correct(int pos, int delta, Compare compare, ReadOnlyRecord rec)
	{
		int prevpos = pos;
		while (true)
		{
			if (recArray.isIndexCorrect(pos))
			{
				int comp = compare.compare(rec, recArray.getRecord(pos));
				if (comp != 0)
					break;
				prevpos = pos;
				pos += delta;
			}
			else
				break;
		}
		return prevpos;
	}

	public void search(ReadOnlyRecord record, int length, boolean first)
	{
		objCompare.setComplen(length);
		int pos = recArray.qsearch(objCompare, record);
		int delta = first ? -1 : 1;
		currentIndex = correct(pos, delta, objCompare, record);
	}

	/**
	 * Only a change in the field names triggers a resort; each field's type is looked up in block.
	 */
	public void setOrder(ReadOnlyArray orderFields)
	{
		if (this.orderFields != null && this.orderFields.getSize() == orderFields.getSize())
		{
			boolean same = true;
			for (int i = 0; i < orderFields.getSize(); i++)
			{
				if (!this.orderFields.getString(i).equals(orderFields.getString(i)))
				{
					same = false;
					break;
				}
			}
			if (same)
				return;
		}
		this.orderFields = orderFields.makeFinal();
		fieldTypes = new IntArray();
		for (int i = 0; i < orderFields.getSize(); i++) {
			String field = orderFields.getString(i);
			fieldTypes.add(block.getFieldType(field));
		}
		objCompare.setComplen(orderFields.getSize());
		recArray.sort(objCompare);
	}

	public void dispose()
	{
	}

	public boolean isNull()
	{
		return false;
	}

	public ReadOnlyArray getOrder()
	{
		return orderFields;
	}

	public int compare(ReadOnlyRecord l, ReadOnlyRecord r, int length)
	{
		objCompare.setComplen(length);
		return objCompare.compare(l, r);
	}

	public Transaction getTransaction()
	{
		return trans;
	}

	/**
	 * Returns the shared comparer, so a later search or compare call changes its key length.
	 */
	public Compare getRecordCompare()
	{
		objCompare.setComplen(orderFields.getSize());
		return objCompare;
	}

	/**
	 * Raises the counter without adding 1: at maxId 5, checkAndSetAutoInc(8) makes the next ID 8.
	 */
	public void checkAndSetAutoInc(long value)
	{
		if (value > maxId)
			maxId = value;
	}

	public void deleteTable()
	{
		recArray = new Array();
		currentIndex = -1;
	}
}
