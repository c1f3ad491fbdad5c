/*
 * Maps a table field definition to a JDBC type code and then to the column type text used in
 * creation scripts. getSQLType picks the code from the field's type, converter, length and mask.
 * getSQLTypeName turns that code and the field length into text. SQLServerFileCreator uses the
 * shared INSTANCE for its column lines.
 */
package qline.sql.vendor;

import qline.config.BaseTabDefBlock;
import qline.config.ConfigTableFieldMASK;
import qline.config.ConfigTableLine;
import qline.sql.SQLException;
import qline.config.ConfigTableFieldTYPE;

public class SQLTypeTranslator
{

	public static final SQLTypeTranslator INSTANCE = new SQLTypeTranslator();

	protected SQLParamsHolder PARAMS_HOLDER = SQLParamsHolder.INSTANCE;

	/**
	 * Strings with the ASCII converter are stored like binary fields. Integers of length up to 8
	 * map to BIGINT and longer ones to NUMERIC, and doubles with the money mask get code 9. Any
	 * other field type throws SQLException.
	 */
	public int getSQLType( final BaseTabDefBlock btdb, final String fieldName )
	{
		int type = 0;
		switch ( btdb.getFieldType( fieldName ) )
		{
		case ConfigTableFieldTYPE.TYPE_BINARY:
			type = java.sql.Types.BINARY;
			break;
		case ConfigTableFieldTYPE.TYPE_STRING:
			if ( btdb.getFieldConverter( fieldName ).equals( "ASCII" ) )
			{
				type = java.sql.Types.BINARY;
			}
			else
			{
				type = java.sql.Types.CHAR;
			}
			break;
		case ConfigTableFieldTYPE.TYPE_INT:
			if ( btdb.getFieldLen( fieldName ) <= 8 )
			{
				type = java.sql.Types.BIGINT;
			}
			else
			{
				type = java.sql.Types.NUMERIC;
			}
			break;
		case ConfigTableFieldTYPE.TYPE_DOUBLE:
			final ConfigTableLine ctl = btdb.getTabDefinitionBlock().getTableLine( fieldName );
			final ConfigTableFieldMASK cmask = (ConfigTableFieldMASK)ctl.getColumnOrDefault( "MASK" );
			if ( cmask != null && cmask.getMask() == ConfigTableFieldMASK.MASK_MONEY )
			{
				type = 9; // money, mapped to NUMERIC(16, 2)
			}
			else
			{
				type = java.sql.Types.DOUBLE;
			}
			break;
		default:
			throw new SQLException( "Unknown type: " + btdb.getFieldType( fieldName ) );
		}
		return type;
	}

	/**
	 * Returns the code unchanged.
	 */
	public int getSQLType( final int sqlType )
	{
		return sqlType;
	}

	public String getSQLTypeName( final BaseTabDefBlock btdb, final int index )
	{
		String name = null;
		final long len = btdb.getFieldLen( index );
		// The length is read by index, while the type is resolved through the field id at that
		// same index.
		switch ( getSQLType( btdb, btdb.getFieldId( index ) ) )
		{
		case java.sql.Types.BIGINT:
			name = "BIGINT";
			break;
		case java.sql.Types.BINARY:
			// Binary fields take twice their length in characters: length 10 gives CHAR(20).
			name = "CHAR(" + 2 * len + ")";
			break;
		case java.sql.Types.DOUBLE:
			name = "DOUBLE PRECISION";
			break;
		case 9:
			name = "NUMERIC(16, 2)";
			break;
		case java.sql.Types.NUMERIC:
			// Length 10 gives numlen 24 and CHAR(25); length 9 gives (int)22.5 - 1 = 21 and
			// CHAR(22).
			final int numlen = (int)( len * 2.5 ) - 1;
			name = "CHAR(" + ( numlen + 1 ) + ")";
			break;
		case java.sql.Types.CHAR:
			// Lengths up to 2000 use fixed CHAR; 2001 and above become VARCHAR.
			if ( len <= 2000 )
				name = "CHAR(" + len + ")";
			else
				name = "VARCHAR(" + len + ")";
			break;
		default:
			throw new SQLException( "Unknown type: " + btdb.getFieldType( index ) );
		}
		return name;
	}

}
