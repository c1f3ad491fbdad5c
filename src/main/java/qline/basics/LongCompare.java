/*
 * Compares Number values by their long value; any non-Number operand becomes null and both
 * operands then go to compNull.
 */
package qline.basics;

public class LongCompare extends Compare {

    public static final LongCompare INSTANCE = new LongCompare();

    /**
      Porownuje dwie wartosci.
     */
    public int compare(Object l, Object r) {
        if (!(l instanceof Number)) l = null;
        if (!(r instanceof Number)) r = null;
        if (l!=null && r!=null)
            return compLong(((Number)l).longValue(), ((Number)r).longValue());
        else
            return compNull(l, r);
    }    
}
