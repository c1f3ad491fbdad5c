/*
 * Specializes SQLJoinQuery for the microsoft vendor package: values go through MSValueTranslator,
 * and DELIM_LEFT and DELIM_RIGHT are set to square brackets in place of the inherited identifier
 * delimiters.
 */
package qline.sql.statement.microsoft;

import qline.basics.ReadOnlyArray;
import qline.sql.statement.SQLJoinQuery;
import qline.sql.vendor.microsoft.MSValueTranslator;

public class MSQuery extends SQLJoinQuery
{

	protected final void initConstsSpecific()
	{
		VALUE_TRANSLATOR = new MSValueTranslator();
	}

	protected final void initConstsCommon()
	{
		DELIM_LEFT = "[";
		DELIM_RIGHT = "]";
	}

	/**
	 * Only passes its arguments on; the vendor specifics come from the two init overrides, not
	 * from the constructor.
	 */
	public MSQuery( final String tableName, final ReadOnlyArray orderFields, final ReadOnlyArray lookups, final ReadOnlyArray fields )
	{
		super( tableName, orderFields, lookups, fields );
	}

}
