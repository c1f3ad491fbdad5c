/*
 * Shows each record of the wrapped table as multiplier consecutive positions, with reszta as the
 * offset, from 0 to multiplier - 1, inside the current record.
 */
package qline.database;

import qline.basics.ReadOnlyRecord;

public class MultipliedTable extends TunnelTable
{
	public int reszta = 0;
	public int multiplier;

	public MultipliedTable(Table t, int multiplier)
	{
		super(t);
		this.multiplier = multiplier;
	}

	public int moveBy(int count)
	{
		if (reszta + count >= 0 && reszta + count < multiplier)
		{
			reszta += count;
			return count;
		}
		else
		{
			// This is floor division: with multiplier 3, reszta 0 and count -1, toMove is -1 and
			// reszta becomes 2, the last copy of the previous record.
			int toMove = (reszta + count) / 
				multiplier;
			if ((reszta + count) % multiplier < 0)
				toMove--;
			int movedBy = t.moveBy(toMove);
			int starareszta = reszta;
			reszta = ((reszta + count) % 
				multiplier + multiplier
				) % multiplier;
			// At either end the offset is pinned to the value that setBof or setEof uses.
			if (t.isBof())
			{
				reszta = multiplier - 1;
				return movedBy 
					* multiplier 
					- starareszta;
			}
			else if (t.isEof())
			{
				reszta = 0;
				return movedBy * 
				multiplier 
				- starareszta;
			}
			return count;
		}
	}

	public void search(ReadOnlyRecord record, 
		int length, boolean first)
	{
		super.search(record, length, first);
		reszta = 0;
	}

	public void setBof()
	{
		t.setBof();
		reszta = multiplier - 1;
	}

	public void setEof()
	{
		t.setEof();
		reszta = 0;
	}
}
