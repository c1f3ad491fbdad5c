/*
 * Keeps an ordered list of SelectExp items in a backing Array and answers two questions about
 * their identifiers: whether none of them is "*", and which source field names a query must read.
 */
package qline.sqlengine;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;

public class SelectExpArray 
{
	private Array selectArray;

	public SelectExpArray()
	{
		this.selectArray = new Array();
	}
	
	public int add(SelectExp sel)
	{
		return selectArray.add(sel);
	}
	
	public SelectExp get(int index)
	{
		return (SelectExp)selectArray.get(index);
	}
	
	public int getSize() 
	{
		return selectArray.getSize();
	}
	
	public String toString()
	{
		return selectArray.toString();
	}

	public boolean withOptimalization() 
	{
		for (int i = 0; i < selectArray.getSize(); i++)
		{	
			String s = ((SelectExp)selectArray.get(i)).getIdent();
			if (s.equals("*"))
				return false;
		}
		return true;
	}
	
	public ReadOnlyArray getSelectSourceFields()
	{
		Array fields = new Array();
		boolean isIdField = false;
		
		for (int i = 0; i < selectArray.getSize(); i++)
		{	
			String s = ((SelectExp)selectArray.get(i)).getIdent();
			if (!s.equals("*"))
				fields.add(s);
			if (s.equals("ID"))
				isIdField = true;
		}
		// ID is added once when no item names it, so the result always holds ID; for the items "*"
		// and "NAME", the result is NAME then ID.
		if (!isIdField)
			fields.add("ID");
		return fields;
	}
}
