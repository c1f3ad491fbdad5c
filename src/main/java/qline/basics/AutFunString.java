package qline.basics;

/**
 * mit dieser klasse k√∂nnen Funktionen mittels reflection auf eine
 * Datatyp-unabh√§ngigen Weise angesprochen werden.
 */
public final class AutFunString implements AutFunObject
{
	/**
	 * A null string is accepted by the constructor, but toString then throws NullPointerException.
	 */
	private String val;

	/**
	 * der standard-konstruktor
	 */
	public AutFunString (String s)
	{
		val = s;
	}

	public AutFunString (AutFunString s)
	{
		val = s.stringValue ();
	}

	public AutFunObject negate ()
	{
		return null; //!FIXME: negative strings could be interpreted something else
	}

	/**
	 * addiert zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject add (AutFunObject s)
	{
		// Any operand is appended by its toString. AutFunNull gives "", so the text stays the
		// same, while a Java null operand throws NullPointerException.
		String nsval = s.toString ();
		return new AutFunString (val.concat (nsval));
	}

	/**
	 * subtrahiert zwei AutFun-Objekte von einander, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject subtract (final AutFunObject s)
	{
		return null;
	}

	/**
	 * multipliziert zwei AutFun-Objekte mit einander, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject multiply (final AutFunObject s)
	{
		return null;
	}

	/**
	 * teilt zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject divide (final AutFunObject s)
	{
		return null;
	}

	public AutFunObject and (final AutFunObject o)
	{
		return null;
	}

	public AutFunObject or (final AutFunObject o)
	{
		return null;
	}

	public AutFunObject not ()
	{
		return null;
	}

	public AutFunObject isequal (AutFunObject o)
	{
		if (o instanceof AutFunString)
		{
			final String s = ((AutFunString) o).stringValue ();
			// Leading and trailing whitespace is ignored, so "a " equals " a".
			return new AutFunBool (s.trim ().equals (val.trim ()));
		}
		else
			if (o instanceof AutFunNull)
			{
				return AutFunBool.FALSE;
			}
		return null;
	}

	public AutFunObject greater (AutFunObject o)
	{
		if (o instanceof AutFunString)
		{
			final String sval = ((AutFunString) o).stringValue ();
			// This uses case-sensitive String.compareTo and, unlike isequal, does not trim.
			return new AutFunBool (val.compareTo (sval) > 0);
		}
		else
			if (o instanceof AutFunNull)
			{
				return AutFunBool.FALSE;
			}
		return null;
	}

	public String stringValue ()
	{
		return val;
	}

	public Object getObjectForParam ()
	{
		return val;
	}

	public Object getValue ()
	{
		return val;
	}

	public String toString ()
	{
		return getValue ().toString ();
	}

	public String toString (String digits)
	{
		return this.toString (); // todo: erzeug eine format-string aus digits
	}

	public boolean equals (Object obj)
	{
		if( obj == null)
		return false;
		// This compares the other object's toString, so an AutFunLong of 5 equals the string "5"
		// here, though AutFunLong.equals says the reverse is false.
		return obj.toString().equals(val);
	}

	public int hashCode ()
	{
		return val.hashCode();
	}
}
