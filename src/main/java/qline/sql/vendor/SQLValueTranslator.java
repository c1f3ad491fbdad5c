/*
 * Converts field values between their application form and the form sent to or read from JDBC,
 * keyed by the type code in SQLFieldInfo. For most types a null is written as a sentinel value
 * rather than SQL NULL, and getNativeValue maps the sentinels back to null. Writing goes through
 * getSQLValue or getSQLString. Reading goes through getNativeValue, which first copies the value
 * into a scratch field and then builds the result from it.
 */
package qline.sql.vendor;

import java.math.BigDecimal;
import java.math.BigInteger;

import qline.basics.StringUtil;
import qline.io.CharToCharConverter;
import qline.sql.SQLException;
import qline.sql.SQLFieldInfo;

public class SQLValueTranslator
{

	// CONSTS
	private static final long MAX_BIGINT = Long.MAX_VALUE;
	/**
	 * Written doubles must stay strictly below this in magnitude, which keeps them above
	 * NULL_DOUBLE_IN, the read-side null threshold.
	 */
	private static final double MAX_DOUBLE = Double.longBitsToDouble( 0x4670000000000000L );
	private static final long MAX_MONEY = 99999999999999L;
	private static final String MAX_CHAR = "\u017c";

	private static final long NULL_BIGINT = -Long.MAX_VALUE;
	/**
	 * Sentinel written for a null DOUBLE; on read, any value at or below NULL_DOUBLE_IN counts as
	 * null.
	 */
	private static final double NULL_DOUBLE_OUT = Double.longBitsToDouble( 0xc680000000000000L );
	private static final double NULL_DOUBLE_IN = -MAX_DOUBLE;
	private static final long NULL_MONEY = -99999999999999L;
	private static final String NULL_CHAR = " ";
	private static final String ERR_OVERFLOW = "Overflow";
	private static final String ERR_UNKNOWN_TYPE = "Unknown type: ";

	protected CharToCharConverter CONVERTER_CHAR_TO_CHAR = CharToCharConverter.HEX_LETTER;

	//temporary values
	private long longVal;
	private double doubleVal;
	private String stringVal;

	/**
	 * Stores the value in the scratch field for its type, for _getNativeValue to read next. The
	 * two calls must run back to back on the same instance.
	 */
	protected void getPrimitiveVariable( final Object value, final SQLFieldInfo fi )
	{
		switch ( fi.getType() )
		{
		case java.sql.Types.BIGINT:
			longVal = ( (Number)value ).longValue(); //value cannot be null
			break;
		case java.sql.Types.BINARY:
		case java.sql.Types.CHAR:
		case java.sql.Types.NUMERIC:
			// Trimming strips CHAR padding, so a stored blank reads back as an empty string, not
			// as null.
			stringVal = ( (String)value ).trim(); //value cannot be null
			break;
		case java.sql.Types.DOUBLE:
		case 9:
			doubleVal = ( (Number)value ).doubleValue(); //value cannot be null
			break;
		default:
			throw new SQLException( ERR_UNKNOWN_TYPE + fi.getType() );
		}
	}

	private void checkBounds( final Object value, final SQLFieldInfo fi )
	{
		// The locals here shadow the scratch fields, so a check leaves those fields untouched.
		// BINARY, CHAR and NUMERIC values are not range-checked.
		switch ( fi.getType() )
		{
		case java.sql.Types.BIGINT:
			final long longVal = ( (Number)value ).longValue(); //value cannot be null
			// This rejects -Long.MAX_VALUE, the NULL_BIGINT sentinel, as a real value.
			if ( Math.abs( longVal ) >= MAX_BIGINT )
				throw new SQLException( ERR_OVERFLOW );
			break;
		case java.sql.Types.DOUBLE:
			final double doubleVal = ( (Number)value ).doubleValue(); //value cannot be null
			if ( Math.abs( doubleVal ) >= MAX_DOUBLE )
				throw new SQLException( ERR_OVERFLOW );
			break;
		case 9:
			// Money is checked on its truncated long part: 99999999999998.7 checks as
			// 99999999999998 and passes, while magnitudes from 99999999999999 up fail, which keeps
			// NULL_MONEY out.
			final long money = ( (Number)value ).longValue(); //value cannot be null
			if ( Math.abs( money ) >= MAX_MONEY )
				throw new SQLException( ERR_OVERFLOW );
			break;
		default:
			;
		}
	}

	protected Object _getSQLValue( final Object value, final SQLFieldInfo fi )
	{
		Object retVal;
		switch ( fi.getType() )
		{
		case java.sql.Types.BIGINT:
			retVal = ( value == null ) ? new Long( NULL_BIGINT ) //value==null => dbValue==null
				: new Long( ( (Number)value ).longValue() );
			break;
		case java.sql.Types.CHAR:
			final String s = ( value == null || ( (String)value ).length() == 0 ) ? NULL_CHAR : (String)value;
			// An empty or null string becomes the single space first, then is padded to the column
			// length from fi.
			retVal = new StringUtil( s ).justifyLeftToLength( fi.getLength() );
			break;
		case java.sql.Types.NUMERIC:
			retVal = (value == null) ? NULL_CHAR : ((Number) value).toString();
			break;
		case java.sql.Types.DOUBLE:
			retVal = ( value == null ) ? new Double( NULL_DOUBLE_OUT ) //value==null => dbValue==null
				: new Double( ( (Number)value ).doubleValue() );
			break;
		case 9:
			if ( value == null )
			{
				retVal = BigDecimal.valueOf( NULL_MONEY ); //value==null => dbValue==null
			}
			else
			{
				final double doubleVal = ( (Number)value ).doubleValue();
				// new BigDecimal(double) keeps the exact binary value before rounding to two
				// places half up: 10.125 becomes 10.13.
				retVal = new BigDecimal( doubleVal ).setScale( 2, BigDecimal.ROUND_HALF_UP );
			}
			break;
		case java.sql.Types.BINARY:
			retVal = CONVERTER_CHAR_TO_CHAR.bin2Text((String)value );
			break;
		default:
			throw new SQLException( ERR_UNKNOWN_TYPE + fi.getType() );
		}
		return retVal;
	}

	protected Object _getNativeValue( final Object value, final SQLFieldInfo fi )
	{
		Object retVal;
		switch ( fi.getType() )
		{
		case java.sql.Types.BIGINT:
			retVal = ( longVal == NULL_BIGINT ) ? null : new Long( longVal );
			break;
		case java.sql.Types.BINARY:
			retVal = CONVERTER_CHAR_TO_CHAR.text2Bin(stringVal);
			break;
		case java.sql.Types.CHAR:
			retVal = stringVal;
			break;
		case java.sql.Types.NUMERIC:
			// A NUMERIC string that is empty after trimming reads as null; otherwise it must parse
			// as a BigInteger.
			retVal = ( stringVal.length() == 0 ) ? null : new BigInteger( stringVal );
			break;
		case java.sql.Types.DOUBLE:
			retVal = ( doubleVal <= NULL_DOUBLE_IN ) ? null : new Double( doubleVal );
			break;
		case 9:
			// The double is compared with the long sentinel after widening, so only exactly
			// -99999999999999 maps to null.
			retVal = ( doubleVal == NULL_MONEY ) ? null
				: new Double( doubleVal );
			break;
		default:
			throw new SQLException( ERR_UNKNOWN_TYPE + fi.getType() );
		}
		return retVal;
	}

	protected String _getSQLString( Object value, final SQLFieldInfo fi )
	{
		String s = value.toString();
		switch ( fi.getType() )
		{
		case java.sql.Types.CHAR:
			// Backslashes are escaped before quotes, so the backslash added for each quote is not
			// doubled: O'Brien becomes O\'Brien and is then quoted as 'O\'Brien'.
			s = new StringUtil( s ).stringReplace( "\\", "\\\\" );
			s = new StringUtil( s ).stringReplace( "'", "\\'" );
			break;
		}
		// BIGINT, BINARY, CHAR and NUMERIC values are quoted; DOUBLE and money values are written
		// bare.
		switch ( fi.getType() )
		{
		case java.sql.Types.BIGINT:
		case java.sql.Types.BINARY:
		case java.sql.Types.CHAR:
		case java.sql.Types.NUMERIC:
			s = "'" + s + "'";
			break;
		}
		return s;
	}

	public Object getSQLValue( Object value, final SQLFieldInfo fi )
	{
		// A null skips the bounds check because _getSQLValue replaces it with the type's sentinel.
		if ( value != null )
			checkBounds( value, fi );
		value = _getSQLValue( value, fi );
		return value;
	}

	public Object getSQLValue( Object value )
	{
		// Returns the value's text, with a single space for empty text; a null value throws
		// NullPointerException.
		String retVal = value.toString();
		if ( retVal.length() == 0 )
			retVal = " ";
		value = retVal;
		return value;
	}

	public Object getNativeValue( final Object value, final SQLFieldInfo fi )
	{
		// A JDBC null stays null without touching the scratch fields.
		if ( value == null )
			return null;
		getPrimitiveVariable( value, fi );
		return _getNativeValue( value, fi );
	}

	public String getSQLString( Object value, final SQLFieldInfo fi )
	{
		// Unlike getSQLValue, this does not call checkBounds. A null input is formatted as its
		// sentinel: a null BIGINT gives '-9223372036854775807'.
		value = _getSQLValue( value, fi );
		return (value == null) ? "NULL" : _getSQLString(value, fi) ;
	}

	public Object getMaxValue( final SQLFieldInfo fi )
	{
		Object retVal;
		// Only BIGINT, CHAR, DOUBLE and money have a maximum; BINARY and NUMERIC throw
		// SQLException.
		switch ( fi.getType() )
		{
		case java.sql.Types.BIGINT:
			retVal = new Long( MAX_BIGINT );
			break;
		case java.sql.Types.CHAR:
			retVal = MAX_CHAR;
			break;
		case java.sql.Types.DOUBLE:
			retVal = new Double( MAX_DOUBLE );
			break;
		case 9:
			retVal = BigDecimal.valueOf( MAX_MONEY );
			break;
		default:
			throw new SQLException( "Unexpected type: " + fi.getType() );
		}
		return retVal;
	}

}
