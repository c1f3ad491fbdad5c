/*
 * Writes a database creation script to a CP1250-encoded file whose name subclasses supply. For
 * each table it emits DROP TABLE and CREATE TABLE, then one padded column line per field with its
 * type from SQLTypeTranslator and a constraint, then CREATE INDEX statements and a drop-and-create
 * sequence. Several header and foot hooks write nothing. Column names are wrapped in DELIM_LEFT
 * and DELIM_RIGHT, while table, index and sequence names are written as given.
 */
package qline.sql.vendor;

import qline.basics.StringUtil;
import qline.config.BaseTabDefBlock;
import qline.config.Config;
import qline.config.ConfigOrderObject;
import qline.database.GenericServerFileCreator;
import qline.io.CharToByteConverter;

public abstract class SQLServerFileCreator extends GenericServerFileCreator
{
	public abstract String getFileName();

	public void openFile()
	{
		// Assigns the inherited out writer that every write method uses, so this must run before
		// any of them.
		out = Config.openWriter( getFileName(), CharToByteConverter.CP1250 );
	}

	protected SQLParamsHolder PARAMS_HOLDER = SQLParamsHolder.INSTANCE;

	protected SQLTypeTranslator TYPE_TRANSLATOR = SQLTypeTranslator.INSTANCE;

	/**
	 * Double quotes by default; subclasses can reassign these protected fields to change how
	 * delimit wraps column names.
	 */
	protected String DELIM_LEFT = "\"";
	protected String DELIM_RIGHT = "\"";

	private String delimit( final String ident )
	{
		return DELIM_LEFT + ident + DELIM_RIGHT;
	}

	public void writeHeader()
	{
	}

	public void writeFoot()
	{
	}

	protected final void writeTableHeader( final BaseTabDefBlock btdb )
	{
		// Dropping first lets the script recreate an existing table. The column list follows on
		// the next lines.
		out.writeString( "DROP TABLE " + btdb.getTableId() + ";" );
		Config.writeln( out );
		out.writeString( "CREATE TABLE " + btdb.getTableId() );
		Config.writeln( out );
	}

	protected final void writeTableFoot()
	{
		Config.writeln( out );
	}

	protected final void writeBodyHeader()
	{
	}

	protected void writeBodyFoot()
	{
		Config.writeIndent( out, 1 );
		// Closes the parenthesis opened by the first writeBodyField call and ends the CREATE TABLE
		// statement, followed by a blank line.
		out.writeString( ") ;" );
		Config.writeln( out );
		Config.writeln( out );
	}

	protected final void writeIndexesHeader()
	{
	}

	protected final void writeIndexesFoot()
	{
	}

	protected final void writeIndexHeader( final String tableId, final boolean unique, final int i )
	{
		out.writeString( "CREATE" );
		if ( unique )
			out.writeString( " UNIQUE" );
		// Index names are numbered by i: table ORD with i 2 gives ORD_INDEX_2. Callers therefore
		// need a distinct i for each index of a table.
		out.writeString( " INDEX " + tableId + "_INDEX_" + i + " ON " + tableId );
		Config.writeln( out );
	}

	protected void writeIndexFoot()
	{
		Config.writeIndent( out, 1 );
		// Closes the column list opened by the first writeIndexField call.
		out.writeString( ") ;" );
		Config.writeln( out );
		Config.writeln( out );
	}

	protected String createBodyFieldName( final BaseTabDefBlock btdb, final int index, final String fieldID, final int maxSize, final boolean first )
	{
		String fname = delimit( fieldID );
		// The delimited name is padded to maxSize + 3, which leaves room for two delimiters and a
		// space beyond maxSize. The type is padded to 17, so the columns line up: NAME with
		// maxSize 8 gives an 11-wide name part.
		fname = new StringUtil( fname ).justifyLeftToLength( maxSize + 3 );
		String ftype = TYPE_TRANSLATOR.getSQLTypeName( btdb, index );
		ftype = new StringUtil( ftype ).justifyLeftToLength( 17 );
		String retVal = fname + ftype;
		// ID becomes the primary key and PASSWORD gets no constraint, so it stays nullable; every
		// other column is NOT NULL.
		if ( fieldID.equals( "ID" ) )
		{
			retVal += "PRIMARY KEY";
		}
		else if ( fieldID.equals( "PASSWORD" ) )
		{
		}
		else
		{
			retVal += "NOT NULL";
		}
		return retVal;
	}

	protected String createIndexFieldName( final BaseTabDefBlock btdb, final String fieldID, final int maxSize, final boolean first )
	{
		// Index columns are only delimited; maxSize and first are ignored.
		return delimit( fieldID );
	}

	protected final void writeBodyField( final BaseTabDefBlock btdb, final int index, final String fieldID, final int maxSize, final boolean first )
	{
		Config.writeIndent( out, 1 );
		// Only the first field opens the list with "( " and later ones start with a comma, so
		// first must be true exactly once per table.
		if ( first )
		{
			out.writeString( "( " );
		}
		else
		{
			out.writeString( ", " );
		}
		out.writeString( createBodyFieldName( btdb, index, fieldID, maxSize, first ) );
		Config.writeln( out );
	}

	protected final void writeIndexField( final BaseTabDefBlock btdb, final String fieldID, final int maxSize, final boolean first )
	{
		Config.writeIndent( out, 1 );
		if ( first )
		{
			out.writeString( "( " );
		}
		else
		{
			out.writeString( ", " );
		}
		out.writeString( createIndexFieldName( btdb, fieldID, maxSize, first ) );
		Config.writeln( out );
	}

	protected void writeSequence( final String tableId )
	{
		final String seq = tableId + "_SEQUENCE";
		//CREATE SEQUENCE command
		out.writeString( "DROP SEQUENCE " + seq + ";" );
		Config.writeln( out );

		// The upper bound equals Long.MAX_VALUE.
		out.writeString( "CREATE SEQUENCE " + seq + " MINVALUE 0 MAXVALUE 9223372036854775807;" );
		Config.writeln( out );

		Config.writeln( out );
	}

	protected final boolean evalSequenceCreate( final ConfigOrderObject coo )
	{
		// Only the ID order gets a sequence. evalIndexCreate is its exact complement, so ID gets
		// no separate index beyond its primary key.
		return coo.getId().equals( "ID" );
	}

	protected final boolean evalIndexCreate( final ConfigOrderObject coo )
	{
		return !coo.getId().equals( "ID" );
	}


}
