/*
 * Specializes SQLJoinQuery for PostgreSQL: values go through PostgresValueTranslator, and each
 * lookup table is attached as a LEFT OUTER JOIN whose ON condition is the lookup's where text.
 */
package qline.sql.statement.postgresql;

import qline.basics.ReadOnlyArray;
import qline.sql.statement.SQLJoinQuery;
import qline.sql.statement.SQLQuery;
import qline.sql.vendor.postgresql.PostgresValueTranslator;

public class PostgresQuery extends SQLJoinQuery
{

	public PostgresQuery( final String tableName, final ReadOnlyArray orderFields, final ReadOnlyArray lookups, final ReadOnlyArray fields )
	{
		super( tableName, orderFields, lookups, fields );
	}

	protected final void initConstsSpecific()
	{
		VALUE_TRANSLATOR = new PostgresValueTranslator();
	}

	protected final SQLQuery addLookupFromAndWhere( SQLQuery query, final String fromTable, final String where )
	{
		// With fromTable V and where V.ID = M.PID this adds LEFT OUTER JOIN V ON (V.ID = M.PID);
		// the returned query replaces the argument, so callers must use the result.
		query = query.addFromLeftOuterJoin( "LEFT OUTER JOIN " + fromTable + " ON (" + where + ")" );
		return query;
	}

}
