package qline.basics;

/**
 * mit dieser klasse k¸nnen Funktionen mittels reflection auf eine
 * Datatyp-unabh‰ngigen Weise angesprochen werden.
 */
public final class AutFunMoney implements AutFunObject
{
    private Money val;

    /**
     * der standard-konstruktor
     */
    public AutFunMoney (Number n){
        // The Number, long and double constructors leave the decimal places to Money's own
        // constructor.
        val = new Money (n.doubleValue ());
    }

    /**
     * der standard-konstruktor
     */
    public AutFunMoney (long l){
        val = new Money (l);
    }

    /**
     * der standard-konstruktor
     */
    public AutFunMoney (double d){
        val = new Money (d);
    }

    /**
     * der standard-konstruktor
     */
    public AutFunMoney (AutFunMoney s){
        // Stores the other wrapper's Money instance itself, so both wrappers share it.
        val = (Money) s.getValue ();
    }

    /**
     * der standard-konstruktor
     */
    public AutFunMoney (Money s){
        val = s;
    }

    /**
     * der standard-konstruktor
     */
    public AutFunMoney (double s, int decimalPlaces){
        val = new Money (s, decimalPlaces);
    }

    public AutFunObject negate ()
    {
        // Negation multiplies by -1 with mulBy, so the amount stays in Money arithmetic.
        return new AutFunMoney (val.mulBy (-1L));
    }

    /**
     * addiert zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
     */
    public AutFunObject add (AutFunObject s)
    {
        if (s instanceof AutFunLong)
        {
            // A long is converted to Money at this amount's decimal places and added, so the
            // result keeps this scale.
            return new AutFunMoney (val.addTo (new Money (((AutFunLong) s).longValue (), val.getDecimalPlaces ())));
        }
        else
        if (s instanceof AutFunDouble)
        {
            return new AutFunMoney (val.addTo (new Money (((AutFunDouble) s).doubleValue (), val.getDecimalPlaces ())));
        }
        else
        if (s instanceof AutFunMoney)
        {
            return new AutFunMoney (val.addTo ((Money) ((AutFunMoney) s).getValue ()));
        }
        else
        {
            return null;
        }
    }

    /**
     * subtrahiert zwei AutFun-Objekte von einander, z.B. AutFunLong und AutFunDouble
     */
    public AutFunObject subtract (final AutFunObject s)
    {
        // Subtraction adds the negated operand, so negating money goes through mulBy(-1). An
        // operand whose negate returns null makes this return null.
        return add (s.negate ());
    }

    /**
     * multipliziert zwei AutFun-Objekte mit einander, z.B. AutFunLong und AutFunDouble
     */
    public AutFunObject multiply(final AutFunObject s)
    {
        if (s instanceof AutFunLong)
        {
            return new AutFunMoney (val.mulBy (((AutFunLong) s).longValue ()));
        }
        else
        if (s instanceof AutFunDouble)
        {
            // Double factor: the product is computed in double and handed to the Money constructor
            // with this amount's decimal places.
            return new AutFunMoney (val.toDouble () * ((AutFunDouble) s).doubleValue (), val.getDecimalPlaces ());
        }
        else
        if (s instanceof AutFunMoney)
        {
            // Money times money gives a plain double, so 2.5 times 4.0 gives 10.0 as an
            // AutFunDouble.
            return new AutFunDouble (val.toDouble () * ((AutFunMoney) s).toDouble ());
        }
        else
        {
            return null;
        }
    }

    /**
     * teilt zwei AutFun-Objekte, z.B. AutFunLong und AutFunDouble
     */
    public AutFunObject divide (final AutFunObject s)
    {
        if (s instanceof AutFunLong)
        {
            long l = ((AutFunLong) s).longValue ();
            // Dividing by a long or double keeps the result as money with the same decimal places.
            // A zero divisor gives an amount of 0.0 instead of Infinity.
            if (l != 0)
                return new AutFunMoney (val.toDouble () / l, val.getDecimalPlaces ());
            else
                return new AutFunMoney (0.0, val.getDecimalPlaces ());
        }
        else
        if (s instanceof AutFunDouble)
        {
            double d = ((AutFunDouble) s).doubleValue ();
            if (d != 0.0)
                return new AutFunMoney (val.toDouble () / d, val.getDecimalPlaces ());
            else
                return new AutFunMoney (0.0, val.getDecimalPlaces ());
        }
        else
        if (s instanceof AutFunMoney)
        {
            Money l = (Money) s.getValue ();
            double d = l.toDouble ();
            // Money divided by money is a ratio returned as a double, and 0.0 when the divisor is
            // zero.
            if (d != 0.0)
                return new AutFunDouble (val.toDouble () / d);
            else
                return new AutFunDouble (0.0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Logical operations do not apply to amounts and return null.
     */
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

    public AutFunObject isequal (AutFunObject o)
    {
        if (o instanceof AutFunLong)
        {
            long l = ((AutFunLong) o).longValue ();
            // Builds Money at this amount's decimal places and uses Money.equals, so equality
            // follows Money's rules rather than double ==.
            final Money m = new Money (l, val.getDecimalPlaces ());
            return new AutFunBool (val.equals (m));
        }
        else
        if (o instanceof AutFunDouble)
        {
            double d = ((AutFunDouble) o).doubleValue ();
            final Money m = new Money (d, val.getDecimalPlaces ());
            return new AutFunBool (val.equals (m));
        }
        else
        if (o instanceof AutFunMoney)
        {
            final Money m = (Money) ((AutFunMoney) o).getValue ();
            return new AutFunBool (val.equals (m));
        }
        // Other kinds, including the null value, give null here rather than false.
        return null;
    }

    public AutFunObject greater (AutFunObject o)
    {
        if (o instanceof AutFunLong)
        {
            long l = ((AutFunLong) o).longValue ();
            // Ordering compares double values, not Money objects.
            return new AutFunBool (val.toDouble () > l);
        }
        else
        if (o instanceof AutFunDouble)
        {
            double d = ((AutFunDouble) o).doubleValue ();
            return new AutFunBool (val.toDouble () > d);
        }
        else
        if (o instanceof AutFunMoney)
        {
            Money m = (Money) ((AutFunMoney) o).getValue ();
            return new AutFunBool (val.toDouble () > m.toDouble ());
        }
        else
        {
            return null;
        }
    }

    public Object getObjectForParam ()
    {
        // Functions receive a Double, while getValue returns the Money itself.
        return new Double (val.toDouble ());
    }

    public Object getValue ()
    {
        return val;
    }

    public String toString ()
    {
        return val.toStringFull ();
    }

    public String toString (String digits)
    {
        // digits is ignored and the full text is returned.
        return toString ();
    }

    public double toDouble ()
    {
        return val.toDouble ();
    }

    public Money getMoney ()
    {
        return val;
    }
}
