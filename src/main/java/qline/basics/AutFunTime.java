package qline.basics;

public class AutFunTime implements AutFunObject
{
	/**
	 * The field is package-private and holds the Time directly.
	 */
	Time val;

	public AutFunTime (long l)
	{
		val = new Time (l);
	}

	public AutFunTime (Time t)
	{
		val = t;
	}

	public AutFunTime(Number n)
	{
		this(n.longValue());
	}

	public AutFunTime(AutFunLong l)
	{
		this(l.longValue());
	}

	public AutFunTime(AutFunTime t)
	{
		// getTime returns a Time, so this calls the Time constructor, and the copy holds the same
		// Time instance.
		this(t.getTime());
	}

	/**
	 * addiert zwei AutFunTime-Objekte
	 */
	public AutFunObject add (AutFunObject o)
	{
		// Only time plus time is accepted here, even though AutFunLong.add does accept a time.
		if (!(o instanceof AutFunTime))
			return null;
		return new AutFunTime (this.longValue () + ((AutFunTime) o).longValue ());
	}

	/**
	 * negiert das Objekt
	 */
	public AutFunObject negate ()
	{
		// Negation is delegated to multiply by -1, so the result is a time.
		return multiply (new AutFunLong (-1));
	}

	/**
	 * subtrahiert zwei AutFunTime-Objekte
	 */
	public AutFunObject subtract (AutFunObject o)
	{
		if (o instanceof AutFunTime)
			return new AutFunTime (this.longValue () - ((AutFunTime) o).longValue ());
		else
			return null;
	}

	/**
	 * multipliziert das Objekt mit einem AutFunLong- oder AutFunDouble-Objekt
	 */
	public AutFunObject multiply (AutFunObject o)
	{
		if (o instanceof AutFunLong)
			return new AutFunTime (this.longValue () * ((AutFunLong) o).longValue ());
		if (o instanceof AutFunDouble)
			return new AutFunTime ((long) (this.longValue () * ((AutFunDouble) o).doubleValue ()));
		else
			return null;
	}

	/**
	 * dividiert das Objekt durch ein AutFunLong-Objekt
	 */
	public AutFunObject divide (AutFunObject o)
	{
		if (!(o instanceof AutFunLong))
			return null;
		long l = ((AutFunLong) o).longValue ();
		// A zero divisor gives an AutFunLong of 0, not a time.
		if (l == 0)
		{
			return new AutFunLong (0);
		}
		else
		{
			return new AutFunTime (this.longValue () / l);
		}
	}

	/**
	 * vergleicht das Objekt mit einem AutFunTime- oder AutFunLong-Objekt auf Gleichheit
	 */
	public AutFunObject isequal (AutFunObject o)
	{
		if (o instanceof AutFunTime)
			return new AutFunBool (this.longValue () == ((AutFunTime) o).longValue ());
		// A long is compared with the raw value from Time.toLong.
		if (o instanceof AutFunLong)
			return new AutFunBool (this.longValue () == ((AutFunLong) o).longValue ());
		else
			if (o instanceof AutFunNull)
				return AutFunBool.FALSE;
		// Other types give null.
		return null;
	}

	public AutFunObject greater (AutFunObject o)
	{
		if (o instanceof AutFunTime)
			return new AutFunBool (this.longValue () > ((AutFunTime) o).longValue ());
		if (o instanceof AutFunLong)
			return new AutFunBool (this.longValue () > ((AutFunLong) o).longValue ());
		else
			return null;
	}

	public AutFunObject and (AutFunObject o)
	{
		return null;
	}

	public AutFunObject or (AutFunObject o)
	{
		return null;
	}

	public AutFunObject not ()
	{
		return null;
	}

	/**
	 * erzeugt aus dem Inhalt des Objekts ein Object Object, das an einer
	 * Funktion uebergeben zu werden vermag
	 */
	public Object getObjectForParam ()
	{
		return getValue ();
	}

	/**
	 * erzeugt aus dem Inhalt des Objekts ein primitives Datenobjekt, dessen
	 * Typ dem entsprechenden primitiven Datentyp entspricht
	 */
	public Object getValue ()
	{
		return new Long (longValue ());
	}

	public long longValue ()
	{
		return val.toLong ();
	}

	public Time getTime ()
	{
		return val;
	}

	public String toString ()
	{
		return val.toString ();
	}

	public String toString (String digits)
	{
		return val.toString (digits);
	}
}
