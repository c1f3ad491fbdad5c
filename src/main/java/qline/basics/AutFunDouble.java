/*
 * Wraps a double so script functions can do arithmetic and comparisons with it through the
 * AutFunObject interface without knowing its type. Each binary operation checks the runtime class
 * of its argument with instanceof and converts that argument's value. It then returns a new
 * wrapper whose kind depends on the pair: double with long or double stays double, with money it
 * becomes money at the money's decimal places, and with time it becomes time. Argument kinds that
 * an operation does not list give null instead of an exception.
 */
package qline.basics;

import qline.config.Config;

/**
 * mit dieser klasse k¸nnen Funktionen mittels reflection auf eine
 * Datatyp-unabh‰ngigen Weise angesprochen werden.
 */
public final class AutFunDouble implements AutFunObject
{
    private double val;

    /**
     * der standard-konstruktor
     */
    public AutFunDouble (Number n){
        // Any Number subclass is accepted; a large long or a BigDecimal is narrowed by doubleValue
        // and may lose precision.
        val = n.doubleValue ();
    }

    /**
     * der standard-konstruktor
     */
    public AutFunDouble (long l){
        // Widening a long to double rounds values beyond 2^53, so 2^53+1 is stored as 2^53.
        val = l;
    }

    /**
     * der standard-konstruktor
     */
    public AutFunDouble (double d){
        val = d;
    }

    public AutFunDouble (AutFunDouble d){
        val = d.doubleValue ();
    }

    public AutFunObject negate ()
    {
        return new AutFunDouble (-val);
    }

    /**
     * addiert zwei AutFun-Objekte, z.B. AutFunLong oder AutFunDouble
     */
    public AutFunObject add (AutFunObject s)
    {
        if (s instanceof AutFunTime)
        {
            // Time operand: the double is truncated toward zero before adding, so 2.7 plus a time
            // of 10 gives a time of 12, and -2.7 contributes -2.
            return new AutFunTime (new Double (val).longValue () + ((AutFunTime) s).longValue ());
        }
        else
        if (s instanceof AutFunLong)
        {
            return new AutFunDouble (val + ((AutFunLong) s).longValue ());
        }
        else
        if (s instanceof AutFunDouble)
        {
            return new AutFunDouble (val + ((AutFunDouble) s).doubleValue ());
        }
        else
        if (s instanceof AutFunMoney)
        {
            AutFunMoney y = (AutFunMoney) s;
            final Money m = (Money) y.getValue ();
            // Money operand: the double becomes Money with the operand's decimal places and is
            // added by Money.addTo, so the result keeps the money's scale.
            return new AutFunMoney (m.addTo (new Money (val, m.getDecimalPlaces ())));
        }
        else
        {
            // Any other kind, including a Java null argument, yields null, so callers must check
            // the result.
            return null;
        }
    }

    /**
     * subtrahiert zwei AutFun-Objekte von einander, z.B. AutFunLong und AutFunDouble
     */
    public AutFunObject subtract (final AutFunObject s)
    {
        // Relies on the argument's own negate. A time negates itself by multiplying by -1. When
        // negate returns null, as it does for strings, add receives null and the result is null.
        return add (s.negate ());
    }

    /**
     * multipliziert zwei AutFun-Objekte mit einander, z.B. AutFunLong und AutFunDouble
     */
    public AutFunObject multiply (final AutFunObject s)
    {
        if (s instanceof AutFunLong)
        {
            return new AutFunDouble (val * ((AutFunLong) s).longValue ());
        }
        else
        if (s instanceof AutFunTime)
        {
            // Time operand: the product is computed in double and cast back, truncating toward
            // zero, so 1.5 times a time of 7 gives 10.
            return new AutFunTime ((long) (val * ((double) ((AutFunTime) s).longValue ())));
        }
        else
        if (s instanceof AutFunDouble)
        {
            return new AutFunDouble (val * ((AutFunDouble) s).doubleValue ());
        }
        else
        if (s instanceof AutFunMoney)
        {
            final AutFunMoney y = (AutFunMoney) s;
            final Money m = (Money) y.getValue ();
            // Money operand: the product is computed through double and rebuilt as Money with the
            // operand's decimal places.
            return new AutFunMoney (m.toDouble () * val, m.getDecimalPlaces ());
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
            final long l = ((AutFunLong) s).longValue ();
            // A zero divisor gives 0.0 rather than Infinity or NaN, so 5.0 divided by long 0
            // returns 0.0. A non-zero long is widened, so 7.0 / 2 is 3.5.
            if (l != 0)
            	
                return new AutFunDouble (val / l);
            else
                return new AutFunDouble (0.0);
        }
        else
        if (s instanceof AutFunDouble)
        {
            final double d = ((AutFunDouble) s).doubleValue ();
            if (d != 0.0)
                return new AutFunDouble (val / d);
            else
                return new AutFunDouble (0.0);
        }
        else
        if (s instanceof AutFunMoney)
        {
            // A money divisor yields a plain double ratio, not money; money of zero gives 0.0, as
            // the other kinds do.
            final Money m = (Money) s.getValue ();
            final double d = m.toDouble ();
            if (d != 0.0)
                return new AutFunDouble (val / d);
            else
                return new AutFunDouble (0.0);
        }
        else
        {
            // Time is not accepted as a divisor and falls through to null.
            return null;
        }
    }

    /**
     * Logical operations do not apply to numbers and return null.
     */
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

    public AutFunObject isequal (final AutFunObject o)
    {
        if (o instanceof AutFunLong)
        {
            // The long is widened before ==, so long 3 equals 3.0. Equality is exact, so 0.1+0.2
            // does not equal 0.3.
            final long l = ((AutFunLong) o).longValue ();
            return new AutFunBool (l == val);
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
            // Comparing with the null value gives false rather than null; time and other kinds
            // reach the null return below.
            return AutFunBool.FALSE;
        }
        return null;
    }

    public AutFunObject greater (final AutFunObject o)
    {
        // Strictly greater; any comparison involving NaN is false.
        if (o instanceof AutFunLong)
        {
            final long l = ((AutFunLong) o).longValue ();
            return new AutFunBool (val > l);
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

    public double doubleValue ()
    {
        return val;
    }

    public Object getObjectForParam ()
    {
        // Boxes the value as a Double so it can be passed as an Object argument.
        return new Double (val);
    }

    public Object getValue ()
    {
        return new Double (val);
    }

    public String toString ()
    {
        return Config.removeE (getValue ().toString ());
    }

    public String toString (String digits)
    {
        // digits must be decimal integer text, otherwise new Integer throws NumberFormatException.
        // The value's text is parsed as Money with '.' as the decimal mark, Money.EMPTY_SEPARATOR,
        // and the parsed digits as the last argument.
        Money m = new Money (Config.removeE ("" + val), '.', Money.EMPTY_SEPARATOR, new Integer (digits).intValue ());
        return m.toString ();
    }
}
