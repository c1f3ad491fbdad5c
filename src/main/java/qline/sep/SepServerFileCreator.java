package qline.sep;

import qline.basics.StringUtil;
import qline.config.BaseTabDefBlock;
import qline.config.Config;
import qline.config.ConfigOrderObject;
import qline.config.ConfigTableFieldTYPE;
import qline.database.GenericServerFileCreator;
import qline.io.CharToByteConverter;

/**
 * Writes the SEP server schema: each table with its fields (type and length, as the server reports
 * them back in FieldInfo), and one autoincrement named after the table for the table's "ID" order.
 * The server keeps no indexes: orders are built by the client when a table is opened, so no index
 * is written.
 */
public class SepServerFileCreator extends GenericServerFileCreator
{
	private static final String SERVER_FILENAME = "struct.sep";

	public void openFile()
	{
		out = Config.openWriter( SERVER_FILENAME, CharToByteConverter.CP1250 );
	}

	public void writeHeader()
	{
	}

	public void writeFoot()
	{
	}

	protected void writeTableHeader( BaseTabDefBlock btdb )
	{
		out.writeString( "TABLE " + btdb.getTableId() );
		Config.writeln( out );
	}

	protected void writeTableFoot()
	{
		Config.writeln( out );
	}

	protected void writeBodyHeader()
	{
	}

	protected void writeBodyFoot()
	{
		Config.writeIndent( out, 1 );
		out.writeString( ") ;" );
		Config.writeln( out );
	}

	protected void writeIndexesHeader()
	{
	}

	protected void writeIndexesFoot()
	{
	}

	protected void writeIndexHeader( String tableId, boolean unique, int position )
	{
	}

	protected void writeIndexFoot()
	{
	}

	/**
	 * One line per field: name padded to the longest field id, type name and length, for example
	 * "( NAME  STRING 40".
	 */
	protected void writeBodyField( BaseTabDefBlock btdb, int index, String fieldId, int maxSize, boolean first )
	{
		Config.writeIndent( out, 1 );
		if ( first )
			out.writeString( "( " );
		else
			out.writeString( ", " );
		String fname = new StringUtil( fieldId ).justifyLeftToLength( maxSize + 1 );
		out.writeString( fname + ConfigTableFieldTYPE.getStrType( btdb.getFieldType( index ) ) + " " + btdb.getFieldLen( index ) );
		Config.writeln( out );
	}

	protected void writeIndexField( BaseTabDefBlock btdb, String fieldId, int maxSize, boolean first )
	{
	}

	/**
	 * The autoincrement carries the table's name, as SepTable asks for it.
	 */
	protected void writeSequence( String tableId )
	{
		out.writeString( "AUTOINC " + tableId + " ;" );
		Config.writeln( out );
	}

	protected boolean evalSequenceCreate( ConfigOrderObject coo )
	{
		return coo.getId().equals( "ID" );
	}

	protected boolean evalIndexCreate( ConfigOrderObject coo )
	{
		return false;
	}
}
