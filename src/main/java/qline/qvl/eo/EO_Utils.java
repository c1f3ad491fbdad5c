/*
 * Script-callable helpers: writing money amounts out as words, rounding and formatting money,
 * building small arrays, and editing strings. It also splits text into lines that fit a pixel
 * width, measured with screen font metrics. Each method unwraps its AutFun arguments, works on
 * plain Java values, and wraps the result again.
 */
package qline.qvl.eo;

import qline.basics.AutFunBool;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Money;
import qline.basics.Money2Words;
import qline.basics.Money2Words_English;
import qline.basics.Money2Words_Russian;
import qline.basics.StringUtil;
import qline.scm.Font;
import qline.scm.FontMetrics;
import qline.win.Win;

/**
 * Class provides a few utils typically used in the VLay.
 */
public class EO_Utils
{
	/**
	 * Uses Money2Words's default wording; the overload below passes currency and cents names as
	 * strings.
	 */
	public AutFunString qtg_slownie( AutFunMoney mKwota )
	{
		return new AutFunString( Money2Words.toString( mKwota ) );
	}
	
	/**
	 * currency and cents are used only through toString.
	 */
	public AutFunString qtg_slownie( AutFunMoney mKwota,
									Object currency,
									Object cents )
	{
		return new AutFunString( Money2Words.toString(
			mKwota,
			currency.toString(),
			cents.toString() ) );
	}

    public AutFunString qtg_slownieRussian( AutFunMoney mKwota )
    {
        return new AutFunString( Money2Words_Russian.toString( mKwota ) );
    }

    public AutFunString qtg_slownieRussian( AutFunMoney mKwota,
                                    Object currency,
                                    Object cents )
    {
        return new AutFunString( Money2Words_Russian.toString(
            mKwota,
            currency.toString(),
            cents.toString() ) );
    }


    public AutFunString qtg_slownieEnglish( AutFunMoney mKwota )
    {
        return new AutFunString( Money2Words_English.toString( mKwota ) );
    }

    public AutFunString qtg_slownieEnglish( AutFunMoney mKwota,
                                    Object currency,
                                    Object cents )
    {
        return new AutFunString( Money2Words_English.toString(
            mKwota,
            currency.toString(),
            cents.toString() ) );
    }

	/**
	 * Return rounded money to ones.
	 */
	public AutFunMoney qtg_toOnes( AutFunMoney m ) {
		// Rounds to zero decimal places.
		return new AutFunMoney( m.getMoney().doRound( 0 ) );
	}

	/**
	 * Converts object to string with format "format".
	 */
	public AutFunString qtg_toString( final Object obj, Object format )
	{
		// obj must be an AutFunObject; the format string is passed on to its toString.
		return new AutFunString( ( (AutFunObject)obj ).toString( format.toString() ) );
	}

	/**
	 * Creates array with one element.
	 */
	public EO_Array qtg_createArray( Object obj ) {
		// Each createArray overload adds its arguments in order to a new EO_Array.
		EO_Array eoarr = new EO_Array();
		eoarr.qtg_add( obj );
		return eoarr;
	}

	/**
	 * Creates array with two elements.
	 */
	public EO_Array qtg_createArray( Object obj1, Object obj2 ) {
		EO_Array eoarr = new EO_Array();
		eoarr.qtg_add( obj1 );
		eoarr.qtg_add( obj2 );
		return eoarr;
	}

	/**
	 * Creates array with three elements.
	 */
	public EO_Array qtg_createArray( Object obj1, Object obj2, Object obj3 ) {
		EO_Array eoarr = new EO_Array();
		eoarr.qtg_add( obj1 );
		eoarr.qtg_add( obj2 );
		eoarr.qtg_add( obj3 );
		return eoarr;
	}

	/**
	 * Creates array with four elements.
	 */
	public EO_Array qtg_createArray( Object obj1, Object obj2, Object obj3, Object obj4 ) {
		EO_Array eoarr = new EO_Array();
		eoarr.qtg_add( obj1 );
		eoarr.qtg_add( obj2 );
		eoarr.qtg_add( obj3 );
		eoarr.qtg_add( obj4 );
		return eoarr;
	}

	public AutFunString qtg_copy( final AutFunString as, final AutFunLong afrom, final AutFunLong alen )
	{
		String s = as.toString();
		final int from = afrom.intValue();
		// The end is clamped to the string length, so ("abcdef", 2, 3) gives "cde" and ("abcdef",
		// 4, 10) gives "ef".
		final int to = Math.min( from + alen.intValue(), s.length() );
		// A start at or past the end gives an empty string.
		if( from < s.length() ) s = s.substring( from, to );
		else s = "";
	
		return new AutFunString( s );
	}

	public AutFunString qtg_insert( final AutFunString as, final AutFunString what, final AutFunLong at )
	{
		final StringUtil utl = new StringUtil();
		return new AutFunString( StringUtil.insert( as.toString(), what.toString(), (int)at.longValue() ) );
	}

	public AutFunString qtg_delete( final AutFunString as, final AutFunLong at, final AutFunLong len )
	{
		final StringUtil utl = new StringUtil();
		return new AutFunString( StringUtil.delete( as.toString(), (int)at.longValue(), (int)len.longValue() ) );
	}
	
	public AutFunString qtg_withoutMultiSpaces( final AutFunString as )
	{
		final StringUtil utl = new StringUtil( as.toString() );
		return new AutFunString( utl.withOutMultSpaces() );
	}

	public AutFunMoney qtg_moneyMax( final AutFunMoney m1, final AutFunMoney m2 )
	{
		return new AutFunMoney( Money.max( m1.getMoney(), m2.getMoney() ) );
	}

	public AutFunString qtg_substring( final AutFunString s, final AutFunLong ofs, final AutFunLong len )
	{
		// The second number is passed as String.substring's end index, not as a length, so
		// ("abcdef", 2, 4) gives "cd".
		return new AutFunString( s.stringValue().substring( ofs.intValue(), len.intValue() ) );
	}

	public AutFunString qtg_substring( final AutFunString s, final AutFunLong ofs )
	{
		return new AutFunString( s.stringValue().substring( ofs.intValue() ) );
	}

	public AutFunLong qtg_getStringLen( final AutFunString s )
	{
		return new AutFunLong( s.stringValue().length() );
	}
	
	public AutFunString qtg_toStringWithPrecision( final AutFunMoney m, final AutFunLong precision )
	{
		final int prec = precision.intValue();
		final Money mn = m.getMoney();
		boolean isNegative = mn.isNegative();
		// With a negative precision only whole digits remain: the integer part is divided by 10
		// once per step of precision, so 12345 with precision -2 gives 123. The sign is added
		// separately from isNegative.
		if( precision.intValue() < 0 ) {
			//taking integer part accordingly to the precision
			long lMoney = mn.getIntPart();
			for( int i=0; i < -prec; i++ )
				lMoney = lMoney / 10;
				
			return new AutFunString( ( isNegative ? "-" : "" ) + lMoney );
		}
		
		// A precision of zero or more rebuilds the amount through a double at that precision and
		// prints it in compact form.
		final Money mn2 = new Money( mn.toDouble(), prec );
		return new AutFunString( mn2.toStringCompact() );
	}
	
	public AutFunMoney qtg_moneyFormat( final AutFunMoney m1 )
	{
		// Rebuilds the amount through a double with two decimal places.
		return new AutFunMoney( new Money( m1.getMoney().toDouble(), 2 ) );
	}

	public AutFunString qtg_replace( AutFunString where, AutFunString what, AutFunString withWhat )
	{
		return new AutFunString( StringUtil.replace( where.toString(), what.toString(), withWhat.toString() ) );
	}
	
	public AutFunBool qtg_startsWith( AutFunString s, AutFunString prefix )
	{
		return new AutFunBool( s.toString().startsWith( prefix.toString() ) );
	}
	
	/**
	 * @param s
	 *            source string to be chopped in lines.
	 * @param lineLen
	 *            line length
	 * @param fontName
	 * @param fontStyle
	 *            //see Font
	 */
	public EO_Array qtg_String2Lines(AutFunString s, AutFunLong lineLen,
			AutFunString fontName, AutFunString fontStyle, AutFunLong fontSize) {
		EO_Array ret = new EO_Array();
		// font style codes: 1 bold, 2 italic
		int style = 0;
		if (fontStyle.equals("BOLD"))
			style = 1;
		else if (fontStyle.equals("ITALIC"))
			style = 2;

		
		final Font font = new Font(fontName.toString(), style,
				fontSize.intValue());
		final FontMetrics metrix = Win.getScreenFontMetrics(font);
		final String s1 = s.stringValue();

		// Checked after the font is built, so a null string still creates the font and then yields
		// an empty array.
		if (s1 == null) {
			return ret;
		}
		// lastSpace is the index just after the latest space, oldLastSpace is the break point used
		// last, and poczLinii is where the current line starts in s1.
		int lastSpace = 0;
		int oldLastSpace = 0;
		int poczLinii = 0;
		
		// Calculate string Length
		final int dlugosc = s1.length();
		String sout = "";

		// The width is checked before the current character is added, so a line may exceed lineLen
		// by the width of one character.
		for (int iopisu = 0; iopisu < dlugosc; iopisu++) {
			System.out.println("iopisu =" + iopisu);
			System.out.println("sout =" + sout);
			System.out.println("metrix.stringWidth( sout )="
					+ metrix.getWidth(sout));
			System.out.println("lastSpace " + lastSpace);

			final char znak = s1.charAt(iopisu);

			// New Line
			if (znak == '\n') {
				ret.qtg_add(new AutFunString((sout)));
				sout = "";
				poczLinii = iopisu + 1;// unpass new line sign
				oldLastSpace = lastSpace;
			} else

			// line bound has been reached, we will make line divide on  the last space
			if (metrix.getWidth(sout) > lineLen.longValue()) {
				// A break only moves back to a space found since the last break. The text is cut
				// just after that space, so the space stays at the end of the emitted line.
				if (lastSpace > oldLastSpace) {
					iopisu = lastSpace;
					System.out
							.println("poczLinii =" + poczLinii);
					sout = s1.substring(poczLinii, iopisu);
					oldLastSpace = lastSpace;
				}
				// Without such a space the line is emitted as it stands and the word is split.
				ret.qtg_add(new AutFunString((sout)));
				sout = "";
				poczLinii = iopisu;
				// Offsets the loop's increment, so the character at iopisu is read again as the
				// first one of the next line.
				iopisu--;
			} else {
				sout = sout + znak;
				if (znak==' ')
					lastSpace = iopisu + 1;
			}
		}

		// Always emits the remaining text, so an empty string or one ending in a newline adds an
		// empty last line.
		ret.qtg_add(new AutFunString((sout)));
		return ret;
	}
}
