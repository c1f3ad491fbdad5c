/*
 * Represents an absent value as one shared instance that absorbs operations. Arithmetic, logic and
 * greater all return that instance, so an expression whose left operand is the null value stays
 * the null value. Only isequal yields a boolean; the value is null and the text is empty.
 */
package qline.basics;

/**
 * mit dieser klasse k¸nnen Funktionen mittels reflection auf eine
 * Datatyp-unabh‰ngigen Weise angesprochen werden.
 */
public class AutFunNull implements AutFunObject
{
    public final static AutFunNull AUTFUN_NULL = new AutFunNull ();
    
    /**
     * The private constructor keeps AUTFUN_NULL the only instance.
     */
    private AutFunNull (){}
    

    public AutFunObject add(AutFunObject val) {
        return AUTFUN_NULL;
    }
    
    /**
     * kehrt das vorzeichen des Objekts um
     */
    public AutFunObject negate ()
    {
        return AUTFUN_NULL;
    }

    public AutFunObject subtract(AutFunObject val)
    {
        return AUTFUN_NULL;
    }

    public AutFunObject multiply(AutFunObject val)
    {
        return AUTFUN_NULL;
    }

    public AutFunObject divide(AutFunObject val)
    {
        return AUTFUN_NULL;
    }

    public AutFunObject isequal(AutFunObject val)
    {
        // equals is inherited from Object, so this is identity: it is true only when val is
        // AUTFUN_NULL.
        return new AutFunBool(this.equals(val));
    }

    public AutFunObject greater(AutFunObject val)
    {
        // Ordering against the null value gives the null value, not false.
        return AUTFUN_NULL;
    }

    public AutFunObject and(AutFunObject val)
    {
        return AUTFUN_NULL;
    }

    public AutFunObject or(AutFunObject val)
    {
        return AUTFUN_NULL;
    }

    public AutFunObject not()
    {
        return AUTFUN_NULL;
    }

    public Object getObjectForParam()
    {
        return null;
    }

    public Object getValue()
    {
        return null;
    }

    public String toString()
    {
        // Prints as an empty string, both with and without a digits argument.
        return "";
    }

    public String toString(String decimalPlaces)
    {
        return "";
    }
}
