/*
 * SQL query that adds lookups through joins: a lookup column is rendered as table.column AS alias,
 * and the lookup's from and where clauses are appended to the query.
 */
package qline.sql.statement;

import qline.basics.ReadOnlyArray;

public class SQLJoinQuery 
	extends SQLQuery
{
	public SQLJoinQuery(
		      String tableName,
		      ReadOnlyArray orderFields, 
		      ReadOnlyArray lookups, 
		      ReadOnlyArray fields)
	{
		super(tableName, orderFields, lookups, fields);
	}
	
	/**
	 * Only vocTable, srcFld and dstFld shape the result; for example, ("v", "name", "cname") gives
	 * v, a dot, delimited name, AS, and delimited cname.
	 */
	protected final
		String createLookupSelect(
		    	String vocTable, 
		    	String srcFld,
		    	String dstFld,
		    	String from,
		    	String where)
	  { 
		return new StringBuilder()
		  .append(vocTable)
		      .append(".")
		      .append(delimit(srcFld))
		      .append(" AS ")
		      .append(delimit(dstFld))
		      .toString(); 
	  	}
	  
	  protected
	    SQLQuery addLookupFromAndWhere(SQLQuery query, String from, String where)
	    {
		  return query.addFrom(from).addWhere(where);
	    }
	
}
