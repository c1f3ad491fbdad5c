package qline.qvl.eo;

import qline.application.Application;
import qline.basics.AutFunLong;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.TabDefinitionBlock;

/**
 * Converts between plain Java values and records and the script wrapper objects.
 */
public class QVLObjectTranslator
{
	/**
	*  Methods to translate Unirec into EO classes.
	*/
	public static EO_Array translateArrayRecords( final ReadOnlyArray array, final String tabDefName )
	{
		final EO_Array ea = new EO_Array();
		for( int i=0; i<array.getSize(); i++ )
		{
			final EO_Record er = new EO_Record();
			er.init( array.getRecord( i ), Application.app.getTabDefinitionBlock( tabDefName ) );
			ea.qtg_add( er );
		}
		return ea;
	}
	
	/**
	*  Methods to translate Unirec into EO classes.
	*/
	public static EO_Record translateRecord( final ReadOnlyRecord r, final String tabDefName )
	{
		final EO_Record er = new EO_Record();
		er.init( r, Application.app.getTabDefinitionBlock( tabDefName ) );
		return er;
	}

	/**
	*  Methods to translate Unirec into EO classes.
	*/
	public static EO_Array translateArray( final ReadOnlyArray array )
	{
		final EO_Array ea = new EO_Array();
		for( int i=0; i<array.getSize(); i++ ) {
			final Object obj = array.get( i );
			// Only String, Integer, Long and Double are kept. Other elements are dropped, so the
			// result can be shorter. Doubles truncate, so 3.9 becomes 3.
			if( obj instanceof String )
				ea.qtg_add( new AutFunString( obj.toString() ) );
			else if( obj instanceof Integer )
				ea.qtg_add( new AutFunLong( Integer.parseInt( obj.toString() ) ) );
			else if( obj instanceof Long )
				ea.qtg_add( new AutFunLong( Long.parseLong( obj.toString() ) ) );
			else if( obj instanceof Double )
				ea.qtg_add( new AutFunLong( ((Double)obj).intValue() ) );
		}
		return ea;
	}

	/**
	*  Translates QVL objects into plain Java values.
	*/
	public static Object translateToJava( final Object obj )
	{
		// AutFunObject and EO_Array are unwrapped. Anything else, null included, is returned
		// unchanged.
		if( obj instanceof AutFunObject )
			return ((AutFunObject)obj).getObjectForParam();
		if( obj instanceof EO_Array ) {
			final FinalArray arr = ((EO_Array)obj).getFinalArray();
			return EO_Array.unpackArray( arr );
		}
		return obj;
	}
	
	public static Record translateRecordToJava( final ReadOnlyRecord rec )
	{
		final ReadOnlyArray fields = rec.getFields();
		final Record nrec = new Record();
		// Field order is preserved and each value is unwrapped by translateToJava.
		for( int i=0; i<fields.getSize(); i++ ) {
			final String fieldid = fields.getString( i );
			nrec.put( fieldid, translateToJava( rec.get( fieldid ) ) );
		}
		return nrec;
	}
	
	/**
	*  Unirec to CoreVL.
	*/
	public static Object translateToQVL( final Object obj, final String fieldId, final TabDefinitionBlock tabdef )
	{
		// The wrapper type comes from the field's table line, so fieldId must be defined in
		// tabdef.
		return tabdef.getTableLine( fieldId ).getAutFunObject( obj, true );
	}
}
