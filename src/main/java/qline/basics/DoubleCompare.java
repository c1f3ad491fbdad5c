/*
 * Compares two objects as numbers: any argument that is not a Number counts as null, and the pair
 * goes to compNull unless both are numbers.
 */
package qline.basics;

/**
 * The class comparing objects interpreted as numbers.
 * 
 * 
 */
public class DoubleCompare extends Compare {

    public static final DoubleCompare INSTANCE = new DoubleCompare();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private DoubleCompare() {

    }

    public int compare(Object l, Object r) {
        if (!(l instanceof Number)) l = null;
        if (!(r instanceof Number)) r = null;

        if (l != null && r != null)
            return compDouble(((Number) l).doubleValue(), ((Number) r).doubleValue());
        else
            return compNull(l, r);
    }
}
