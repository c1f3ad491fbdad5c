/*
 * Wraps a long for type-independent arithmetic and comparison by script functions, and extends
 * Number so the value can be used wherever a Number is expected. Operations dispatch on the
 * argument's runtime class. Long with long stays long and long with double becomes double; with
 * money, date or time the result takes that kind, and with a string the number is concatenated.
 * Long arithmetic wraps on overflow without error. Unsupported argument kinds return null, and
 * equals and hashCode treat two instances with the same value as equal.
 */
package qline.basics;

/**
 * mit dieser klasse k¸nnen Funktionen mittels reflection auf eine
 * Datatyp-unabh‰ngigen Weise angesprochen werden.
 */
public final class AutFunLong extends Number implements AutFunObject
{
	private long val;

	/**
	 * der standard-konstruktor
	 */
	public AutFunLong (Number n){
		val = n.longValue ();
	}

	/**
	 * der standard-konstruktor
	 */
	public AutFunLong (long l){
		val = l;
	}

	/**
	 * der standard-konstruktor
	 */
	public AutFunLong (int i){
		val = i;
	}

	public AutFunLong (AutFunLong l)
	{
		val = l.longValue ();
	}

	public AutFunObject negate ()
	{
		return new AutFunLong (-val);
	}

	/**
	 * addiert zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject add (AutFunObject a)
	{
		if (a instanceof AutFunLong)
		{
			// Overflow wraps silently, so Long.MAX_VALUE plus 1 gives Long.MIN_VALUE.
			return new AutFunLong (val + ((AutFunLong) a).longValue ());
		}
		else
			if (a instanceof AutFunDouble)
			{
				return new AutFunDouble (val + ((AutFunDouble) a).doubleValue ());
			}
			else
				if (a instanceof AutFunMoney)
				{
					final Money l = (Money) a.getValue ();
					return new AutFunMoney (l.addTo (new Money (val, l.getDecimalPlaces ())));
				}
				else
					if (a instanceof AutFunBool)
					{
						// A boolean operand counts by its longValue.
						return new AutFunLong (val + ((AutFunBool) a).longValue ());
					}
					else
						if (a instanceof AutFunDate)
						{
							return new AutFunDate (val + ((AutFunDate) a).longValue ());
						}
						else
							if (a instanceof AutFunTime)
							{
								return new AutFunTime (val + ((AutFunTime) a).longValue ());
							}
							else
								if (a instanceof AutFunString)
								{
									// String operand: the number's decimal text comes first, so 5
									// plus "ab" gives "5ab".
									return new AutFunString (val + a.toString ());
								}
								else
								{
									return null;
								}
	}

	/**
	 * subtrahiert zwei AutFun-Objekte von einander, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject subtract (final AutFunObject a)
	{
		// Subtraction is addition of the negated argument. When the argument's negate returns
		// null, as for strings, add gets null and returns null.
		return add (a.negate ());
	}

	/**
	 * multipliziert zwei AutFun-Objekte mit einander, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject multiply(final AutFunObject a)
	{
		if (a instanceof AutFunLong)
		{
			return new AutFunLong (val * ((AutFunLong) a).longValue ());
		}
		else
			if (a instanceof AutFunDate)
			{
				return new AutFunDate (val * ((AutFunDate) a).longValue ());
			}
			else
				if (a instanceof AutFunTime)
				{
					return new AutFunTime (val * ((AutFunTime) a).longValue ());
				}
				else
					if (a instanceof AutFunDouble)
					{
						return new AutFunDouble (val * ((AutFunDouble) a).doubleValue ());
					}
					else
						if (a instanceof AutFunMoney)
						{
							final Money l = (Money) a.getValue ();
							// Money operand: the amount is scaled by Money.mulBy with this long as
							// the factor.
							return new AutFunMoney (l.mulBy (val));
						}
						else
						{
							return null;
						}
	}

	/**
	 * teilt zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
	 */
	public AutFunObject divide (AutFunObject a)
	{
		if (a instanceof AutFunLong)
		{
			final long l = ((AutFunLong) a).longValue ();
			// Long divided by long is done in double, so 7 / 2 gives 3.5, not 3; a zero divisor
			// gives 0.0.
			if (l != 0)
				return new AutFunDouble (val / (double) l);
			else
				return new AutFunDouble (0.0);
		}
		else
			if (a instanceof AutFunDate)
			{
				final long l = ((AutFunDate) a).longValue ();
				// A date divisor uses integer division, so 7 divided by a date of 2 gives a date
				// of 3; a zero date gives a date of 0.
				if (l != 0)
					return new AutFunDate (val / l);
				else
					return new AutFunDate (0L);
			}
			else
				if (a instanceof AutFunDouble)
				{
					final double d = ((AutFunDouble) a).doubleValue ();
					if (d != 0.0)
						return new AutFunDouble (val / d);
					else
						return new AutFunDouble (0.0);
				}
				else
					if (a instanceof AutFunMoney)
					{
						final Money m = (Money) a.getValue ();
						final double dd = m.toDouble ();
						// A money divisor yields a double ratio; money of zero gives 0.0.
						if (dd != 0.0)
							return new AutFunDouble (val / dd);
						else
							return new AutFunDouble (0.0);
					}
					else
					{
						return null;
					}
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
		if (o instanceof AutFunLong)
		{
			// Long, date, double and money are compared by numeric value, so a long equals a date
			// holding the same number.
			final long i = ((AutFunLong) o).longValue ();
			return new AutFunBool (i == val);
		}
		else
			if (o instanceof AutFunDate)
			{
				final long i = ((AutFunDate) o).longValue ();
				return new AutFunBool (i == val);
			}
			else
				if (o instanceof AutFunDouble)
				{
					final double d = ((AutFunDouble) o).doubleValue ();
					return new AutFunBool (d == val);
				}
				else
					if (o instanceof AutFunMoney)
					{
						final double d = ((Money) o.getValue ()).toDouble ();
						return new AutFunBool (d == val);
					}
					else
						if (o instanceof AutFunNull)
						{
							// The null value compares as false; time and string arguments fall
							// through to null.
							return AutFunBool.FALSE;
						}
	  return null;
	}

	public AutFunObject greater (AutFunObject o)
	{
		if (o instanceof AutFunLong)
		{
			final long i = ((AutFunLong) o).longValue ();
			return new AutFunBool (val > i);
		}
		else
			if (o instanceof AutFunDate)
			{
				final long i = ((AutFunDate) o).longValue ();
				return new AutFunBool (val > i);
			}
			else
				if (o instanceof AutFunDouble)
				{
					final double d = ((AutFunDouble) o).doubleValue ();
					return new AutFunBool (val > d);
				}
				else
					if (o instanceof AutFunMoney)
					{
						final double d = ((Money) o.getValue ()).toDouble ();
						return new AutFunBool (val > d);
					}
					else
					{
						return null;
					}
	}

	public long longValue ()
	{
		return val;
	}

	public double doubleValue ()
	{
	  return val;
	}

	public float floatValue ()
	{
	  // Widening long to float rounds large values to the nearest float.
	  return val;
	}

	public int intValue ()
	{
	  // The narrowing cast keeps only the low 32 bits, so 2^32 + 5 gives 5.
	  return (int) val;
	}

	public Object getObjectForParam ()
	{
		return new Long (val);
	}

	public Object getValue ()
	{
		return new Long (val);
	}

	public String toString ()
	{
		return getValue ().toString ();
	}

	public String toString (String digits)
	{
		// digits is ignored and the plain decimal text is returned.
		return this.toString (); // todo: erzeug eine format-string aus digits
	}

	public boolean equals (Object obj)
	{
		// Unlike isequal, only another AutFunLong with the same value counts as equal, so a long
		// never equals a double or date here. This matches hashCode.
		if( obj instanceof AutFunLong)
		{
		if( ((AutFunLong) obj).longValue() == val)
			return true;
		else
			return false;
		}
		else
		return false;
	}

	public int hashCode ()
	{
		// Folds the high and low 32 bits together with XOR, the same formula Long.hashCode uses,
		// so equal values hash alike.
		return (int) (val ^ (val >>> 32));
	}
}
