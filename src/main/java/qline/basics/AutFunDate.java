/*
 * Represents a date in AutFun expressions as a day number taken from Date.getDayNumber. Arithmetic
 * with an AutFunLong shifts or scales that number and yields a new date. Subtracting two dates
 * yields an AutFunLong count of days. Comparisons accept a date or a long, so a date equals a long
 * holding the same day number; equals and hashCode follow that rule. Logical operators and
 * unsupported operand types give null.
 */
package qline.basics;

import qline.application.Application;

/**
 * <p>Data w wyrażeniach AutFun, przetwarzana jako numer dnia.</p>
 */
public class AutFunDate implements AutFunObject {
    /**
     * Package-private and shared by every operation; the instance never replaces it after
     * construction.
     */
    Date val;

    public AutFunDate(long i) {
        val = new Date(i);
    }

    public AutFunDate(Date d) {
        val = d;
    }

    /**
     * Uses Number.longValue, so a Double of 12.9 becomes day 12.
     */
    public AutFunDate(Number i) {
        this(i.longValue());
    }

    public AutFunDate(AutFunLong obj) {
        this(obj.longValue());
    }

    public AutFunDate(AutFunDate obj) {
        this(obj.getDate());
    }

    public AutFunObject add(AutFunObject obj) {
        if (!(obj instanceof AutFunLong)) return null;
        // For example, day 100 plus AutFunLong 5 gives a date with day number 105.
        return new AutFunDate( val.getDayNumber() + ((AutFunLong)obj).longValue());
    }

    public AutFunObject negate() {
        // Multiplies the day number by -1 and yields a date, not a long: day 100 gives a date with
        // day number -100.
        return multiply( new AutFunLong(-1) );
    }

    public AutFunObject subtract(AutFunObject obj) {
        if (obj instanceof AutFunLong)
            return new AutFunDate( val.getDayNumber() - ((AutFunLong)obj).longValue() );
        // Date minus date gives a plain count of days: day 100 minus day 90 gives AutFunLong 10.
        if (obj instanceof AutFunDate)
            return new AutFunLong( val.getDayNumber() - ((AutFunDate)obj).longValue() );
        return null;
    }

    public AutFunObject multiply(AutFunObject obj) {
        if (!(obj instanceof AutFunLong) ) return null;
        return new AutFunDate( val.getDayNumber() * ((AutFunLong)obj).longValue() );
    }

    public AutFunObject divide(AutFunObject obj) {
        if (!(obj instanceof AutFunLong) ) return null;
        long l = ((AutFunLong)obj).longValue();
        // Dividing by zero yields AutFunLong 0 instead of a date. Other divisors use integer
        // division, so day 100 divided by 3 gives day 33.
        if (l == 0)
            return new AutFunLong(0);
        else
            return new AutFunDate( val.getDayNumber() / l );
    }

    public AutFunObject isequal(AutFunObject obj) {
        if (obj instanceof AutFunDate)
            return new AutFunBool( val.getDayNumber() == ((AutFunDate)obj).getDate().getDayNumber() );
        if (obj instanceof AutFunLong)
            return new AutFunBool( val.getDayNumber() == ((AutFunLong)obj).longValue() );
        // Compared with AutFunNull a date is never equal; other operand types give null.
        if (obj instanceof AutFunNull) return AutFunBool.FALSE;
        return null;
    }

    public boolean equals(Object o) {
        if(!(o instanceof AutFunObject)) return false;
        // isequal returns only AutFunBool or null in this class, so the cast holds. A null result,
        // from an unsupported type, counts as not equal.
        AutFunBool r = (AutFunBool) isequal((AutFunObject)o);
        if (r == null) return false;
        return r.booleanValue();
    }

    public int hashCode() {
        // as an AutFunLong of the same day number, which this date equals
        long d = val.getDayNumber();
        // Folds the high 32 bits into the low 32 bits, so day 10 hashes to 10.
        return (int) (d ^ (d >>> 32));
    }

    public AutFunObject greater(AutFunObject obj) {
        if (obj instanceof AutFunDate)
            return new AutFunBool( val.getDayNumber() > ((AutFunDate)obj).getDate().getDayNumber() );
        if (obj instanceof AutFunLong)
            return new AutFunBool( val.getDayNumber() > ((AutFunLong)obj).longValue() );
        // There is no branch for AutFunNull here, so ordering against a null value gives null
        // rather than false.
        return null;
    }

    public AutFunObject and( AutFunObject obj ) {
        return null;
    }

    public AutFunObject or( AutFunObject obj ) {
        return null;
    }

    public AutFunObject not( ) {
        return null;
    }

    public Object getObjectForParam() {
        return getValue();
    }

    /**
     * Boxes the day number, so getObjectForParam yields the same Long.
     */
    public Object getValue() {
        return new Long ( val.getDayNumber() );
    }

    public long longValue() {
        return val.getDayNumber();
    }

    public Date getDate() {
        return val;
    }

    public String toString() {
        // Formats the date with the application's default date format.
        return val.toString( Application.app.getDefaultDateFormat() );
    }

    public String toString(String format) {
        return val.toString( format );
    }
}
