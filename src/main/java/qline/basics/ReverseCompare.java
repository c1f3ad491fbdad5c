/*
 * Swaps the arguments before delegating, which inverts the wrapped comparer's order, for example
 * to sort descending.
 */
package qline.basics;

/**
 * Odwraca kolejnosc innej porownywarki.
 */
public class ReverseCompare extends Compare {

    private Compare compare;

    public ReverseCompare(Compare compare) {
        this.compare = compare;
    }

    public int compare(Object l, Object r) {
        return compare.compare(r, l);
    }
}
