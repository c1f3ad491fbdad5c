/*
 * Presents a single record as a table cursor with three positions: before the record, on it, and
 * after it. Moving, searching and the Bof/Eof setters only change that position, and get returns
 * the record only while the cursor is on it. Records compare by the current order fields, which
 * default to ID. Adding and deleting report errors, while modify replaces the held record.
 */
package qline.qtr.cfgexport;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.DefaultRecordCompare;
import qline.database.Table;
import qline.database.Transaction;

/**
 * Tabela jednopozycyjna.
 * 
 *
 */
public class SingleRecordTable extends Table
{
	/**
	 * Cursor position, one of the STATE_ constants; their values are consecutive, so moveBy can
	 * simply add to it.
	 */
	private int state;
	
	private static final int STATE_BOF = 0;
	private static final int STATE_REC = 1;
	private static final int STATE_EOF = 2;
	
	private FinalRecord rec;
	
	private FinalArray order;

	public SingleRecordTable(ReadOnlyRecord rec) 
	{
		this.rec = rec.makeFinal();
		state = STATE_BOF;
		order = Array.createArray("ID").makeFinal();
	}
	
	@Override
	public void dispose() 
	{
	}
	
	@Override
	public void setOrder(ReadOnlyArray fields) 
	{
		order = fields.makeFinal();
	}
	
	@Override
	public boolean isEof() 
	{
		if (state == STATE_EOF) return true;
		return false;
	}
	
	@Override
	public int compare(ReadOnlyRecord l, ReadOnlyRecord r,
			int length) 
	{
		Array arr = new Array();
		order.copyTo(arr,0,0,length);
		Compare reccomp  = new DefaultRecordCompare(arr.makeFinal());
		return reccomp.compare(l,r);
	}
	
	@Override
	public boolean isBof() 
	{
		if (state == STATE_BOF) return true;
		return false;
	}
	
	@Override
	public Transaction getTransaction() 
	{
		Basic.error("Żądana transakcja dla tabeli jedno-pozycyjnej");
		return null;
	}
	
	@Override
	public void delete() 
	{
		Basic.error("DELETE - not implemented in SingleRecordTable");
	}
	
	@Override
	public int moveBy(int count) 
	{
		// Clamps the position to BOF..EOF and returns the steps actually taken; e.g. from BOF,
		// moveBy(5) ends at EOF and returns 2, and moveBy(-1) returns 0.
		int oldState = state;
		state += count;
		if (state < STATE_BOF) state = STATE_BOF;
		if (state > STATE_EOF) state = STATE_EOF;
		return state - oldState;
	}
	
	@Override
	public void setEof() 
	{
		state = STATE_EOF;
	}
	
	@Override
	public FinalRecord get() 
	{
		if (state != STATE_REC) throw new IllegalStateException();
		return rec;
	}
	
	@Override
	public void setBof() 
	{
		state = STATE_BOF;
	}
	
	@Override
	public ReadOnlyArray getOrder() 
	{
		return order;
	}
	
	@Override
	public Record newRecord() 
	{
		return new Record();
	}
	
	@Override
	public boolean isNull() 
	{
		return false;
	}
	
	@Override
	public void search( ReadOnlyRecord record, int length,
			boolean first) 
	{
		// A key below the record leaves the cursor before it, a key above puts it after it, and an
		// equal key puts it on the record, where get then succeeds.
		boolean less = (this.compare(record,rec,length) < 0);
		boolean more = (this.compare(record,rec,length) > 0);
		if (more) 
		{
			this.setEof();
		}
		else 
		if (less)
		{
			this.setBof();
		}    
		else
		{
			state = STATE_REC;  
		}
	}
	
	@Override
	public void add(ReadOnlyRecord r) 
	{
		Basic.error("ADD - not implemented in SingleRecordTable");
	}

	@Override
	public Compare getRecordCompare() 
	{
		return new DefaultRecordCompare(order);
	}

	@Override
	public void modify(ReadOnlyRecord r) 
	{
		rec = r.makeFinal();
	}
}
