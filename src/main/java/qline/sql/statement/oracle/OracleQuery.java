/*
 * Builds SELECT statements in Oracle syntax on top of SQLQuery. Lookup tables are joined through
 * conditions that use the (+) outer-join marker in the WHERE text. Clause index 6 is left out. A
 * row limit is applied by wrapping the whole statement in an outer query filtered on ROWNUM.
 */
package qline.sql.statement.oracle;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.StringUtil;
import qline.database.LookupKeyField;
import qline.sql.statement.SQLQuery;
import qline.sql.vendor.oracle.OracleValueTranslator;

public class OracleQuery extends SQLQuery
{

	public OracleQuery( final String tableName, final ReadOnlyArray orderFields, final ReadOnlyArray lookups, final ReadOnlyArray fields )
	{
		super( tableName, orderFields, lookups, fields );
	}

	protected final void initConstsSpecific()
	{
		VALUE_TRANSLATOR = new OracleValueTranslator();
	}

	/**
	 * Returns the AND-joined conditions for one lookup table, or an empty string when lsearch is
	 * empty. A key with a value compares the lookup column to a quoted literal with each '
	 * doubled; a key without one joins it to the parent column of mainTable. With vocTable V and
	 * mainTable M, shown without delimiters, key CODE valued O'K and key ID with parent PID give
	 * (V.CODE(+) = 'O''K') AND (V.ID(+) = M.PID).
	 */
	protected final String createLookupWhere( final String mainTable, final String vocTable, final ReadOnlyArray lsearch )
	{
		String where = "";
		for ( int j = 0; j < lsearch.getSize(); j++ )
		{
			final LookupKeyField lookupField = (LookupKeyField)lsearch.get( j );
			final String parentField = lookupField.getParentField();
			final String searchField = lookupField.getSearchFieldId();

			final Object val = lookupField.getValue();
			if ( j > 0 )
				where += " AND ";

			if ( val != null )
			{
				final String literal = new StringUtil( val.toString() ).stringReplace( "'", "''" );
				where += "(" + vocTable + "." + delimit( searchField ) + "(+) = '" + literal + "')";
			}
			else
			{
				where += "(" + vocTable + "." + delimit( searchField ) + "(+) = " + mainTable + "." + delimit( parentField ) + ")";
			}
		}
		return where;
	}

	protected final String addClause( String query, final ReadOnlyRecord rec, final int index )
	{
		// Clause index 6 contributes nothing to the query; every other index is built by
		// SQLQuery.addClause.
		switch ( index )
		{
		case 6:
			break;
		default:
			query = super.addClause( query, rec, index );
			break;
		}
		return query;
	}

	protected final String combine( final ReadOnlyRecord rec )
	{
		String query = super.combine( rec );
		// An empty limit string means no limit. With limit 10 the statement becomes SELECT * FROM
		// (...) WHERE ROWNUM <= 10, so ROWNUM counts the rows in the order the inner query returns
		// them.
		final String limit = getLimitString();
		if ( !limit.equals( "" ) )
		{
			query = "SELECT * FROM (\n" + query + "\n" + ") WHERE ROWNUM <= " + limit;
		}
		return query;
	}

}
