/*
 * Filters records for BooleanTable, which EO_Table.qtg_setBooleanTable builds around it. A record
 * passes either when one numeric field lies within a range or when a parsed boolean expression
 * evaluates to true. The constructor fixes the mode as a string; the setters then supply that
 * mode's data before validate is called.
 */
package qline.qvl.eo;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.AutFunDate;
import qline.basics.AutFunLong;
import qline.basics.AutFunString;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;
import qline.config.BasicTokenizer;
import qline.config.ConfigExpressionTree;
import qline.config.TabDefinitionBlock;
import qline.database.BooleanRecordValidator;
import qline.recordedit.AutFunBuilder;
import qline.recordedit.AutFunEvaluator;
import qline.recordedit.AutFunTree;

public class EO_TableValidator implements BooleanRecordValidator
{
	/**
	 * Compared against TYPE_DATES and TYPE_AUTFUN; any other value makes validate return false for
	 * every record.
	 */
	private String type;
	private final static String TYPE_DATES = "DATES";  // table kept dates (from, to) of validity   
	private final static String TYPE_AUTFUN = "AUTFUN";
	
	private long from;	
	private long to;
	private String field;
	private TabDefinitionBlock tabdef;
	private AutFunTree booltree;

	public EO_TableValidator( AutFunString type )
	{
    	this.type = type.toString();
	}

	
	/**
	 * Stores day numbers as the inclusive bounds, so the DATES check compares the field against
	 * day numbers.
	 */
	public void qtg_setDates(final AutFunString dateField, final AutFunDate datefrom, final AutFunDate dateto )
	{
		this.from = datefrom.getDate().getDayNumber();
		this.to = dateto.getDate().getDayNumber();
		this.field = dateField.toString();
	}


	/**
	 * Like qtg_setDates, but with raw numbers as bounds; both setters feed the same range check.
	 */
	public void qtg_setValid( final AutFunString field, final AutFunLong from, final AutFunLong to )
	{
		this.from = from.longValue();
		this.to = to.longValue();
		this.field = field.toString();
	}


	public boolean validate( final ReadOnlyRecord record )
	{
		if( type.equals( TYPE_DATES ) )
		{
			// A missing field reads as "0" and is parsed as a double, then truncated, so "150.7"
			// becomes 150, which passes for from 100 and to 200.
			final long l = new Double( record.get( field, "0" ).toString() ).longValue();
			if( l >= from && l <=to ) return true;
			else return false;
		}
		else if( type.equals( TYPE_AUTFUN ) )
		{
			final AutFunEvaluator eval = new AutFunEvaluator( tabdef, record );
			return ((AutFunBool)booltree.evalTree( eval )).booleanValue();
		}
		return false;
	}


	/**
	 * Must be called before validate or getNeededFields in AUTFUN mode, because both use booltree
	 * and tabdef.
	 */
	public void qtg_setAutFunValid( final AutFunString func, final AutFunString tabdefname )
	{
		tabdef = Application.app.getTabDefinitionBlock( tabdefname.toString() );
		booltree = new AutFunTree( ConfigExpressionTree.buildExpressionTree( new BasicTokenizer( func.toString() ), new AutFunBuilder() ) );
	}


	/**
	 * Lists the table fields the expression reads, so the caller can fetch them.
	 */
	public FinalArray getNeededFields()
	{
		return booltree.findTabFields().getFields();
	}
}
