package qline.basics;

/**
 * The double constants class - so 73.45 is represented as
 * intPart=73,decPart=45,decimalPlaces=2 and positive=true. <br>
 * <br>
 * So it's not a double but some other representation that holds int and decimal part of a
 * number separately. This ensures the accuracy of the results.
 * 
 *  
 */
public class DoubleConst {

    // predefined numbers
    public static char DEF_COMMA = ','; // default comma sign
    public static char DEF_SEPARATOR = '.'; // default separator (e.g. 1000 is
    // with a comma)
    public static char EMPTY_SEPARATOR = '\0';
    public static int DEF_DECIMAL_PLACES = 2; // default number of decimal
    // places

    public final static DoubleConst ZERO = new DoubleConst(false, 0, 0, DEF_DECIMAL_PLACES);

    /**
     * The value is the sign, plus intPart, plus decPart / 10^dp, with both parts non-negative and
     * decPart below 10^dp; 73.45 is intPart 73, decPart 45, dp 2.
     */
    protected boolean positive;

    protected long intPart; // the part of the number without decimal

    // places
    protected long decPart; // the int-encoded decimal places of number
    // 730 would have intPart=73 and
    // decPart=30

    protected int dp; // the number of decimal places


    /**
     * The parts are stored as given, not normalized; correctSign makes a zero value positive so it
     * prints without a minus and isNegative is false.
     */
    public DoubleConst(boolean positive, long intPart, long decPart, int decimalPlaces) {
        this.intPart = intPart;
        this.decPart = decPart;
        this.dp = decimalPlaces;
        this.positive = positive;
        correctSign(this);
    }


    public DoubleConst(double value, int decimalPlaces) {

        positive = (value >= 0);
        value = (value >= 0) ? value : -value;

        // rounding must consider that ex: 5.0000000001 or -4.999999999 are
        // entered then if decimalPlaces=2
        // to properly cut to 5.00 and -5.00 one must add half of 10^-2
        // before cutting the integer part

        long dpPow = pow(decimalPlaces);

        // Adding half a unit of the last place before truncating lets a value that rounds up carry
        // into the integer part: 73.996 with 2 places gives intPart 74 and decPart (long)(-0.4 +
        // 0.5) = 0, i.e. 74.00; 73.456 gives 73 and (long)(45.6 + 0.5) = 46.
        intPart = (long) (value + 0.5 / dpPow);
        decPart = (long) ((value - intPart) * dpPow + 0.5);
        dp = decimalPlaces;
        correctSign(this);
    }


    public DoubleConst(double value) {
        this(value, DEF_DECIMAL_PLACES);
    }


    public long getIntPart() {
        return intPart;
    }


    public long getDecPart() {
        return decPart;
    }


    public int getDecimalPlaces() {
        return dp;
    }


    /**
     * Is the number positive. Zero is not treated as positive.
     */
    public boolean isPositive() {
        if (positive && !isZero()) return true;

        return false;
    }


    /**
     * Is the number negative? Zero is positive so it will be false on zero.
     */
    public boolean isNegative() {
        return !positive;
    }


    public double toDouble() {
        if (positive)
            return intPart + (double) decPart / pow(dp);
        else
            return -(intPart + (double) decPart / pow(dp));
    }


    /**
     * Returns the absolute value of the number.
     */
    public double abs() {
        return intPart + (double) decPart / pow(dp);
    }


    /**
     * m must be NOT null!!!
     *  
     */
    private void correctSign(DoubleConst m) {
        if (m.intPart == 0 && m.decPart == 0) m.positive = true;
    }


    /****************************************
     * OPERATIONS
     ****************************************/


    /**
     * Returns a sum of the given number and value. Addition considers intpart and decpart
     * independently.
     *  
     * @param value
     * @return a SUM of THIS with a given DoubleConst (so value does not change)
     * 
     */
    public DoubleConst addTo(DoubleConst value) {
        DoubleConst result;

        if (this.positive == value.positive) // the signs conforms
        {
            result = DoubleConst.addIgnoringSign(this, value);
            result.positive = this.positive;
        }
        else // signs do not conform
        {
            // subIgnoringSign returns |this| - |value|, negative when value is larger; flipping
            // for a negative this gives the true sum: -5 + 3 becomes 5 - 3 = 2, then -2.
            result = DoubleConst.subIgnoringSign(this, value);

            // now correct the sign of the result
            if (!this.positive) result.positive = !result.positive;
        }

        correctSign(result);

        return result;
    }


    /**
     * Returns a difference of this DoubleConst and some given value. The difference
     * considers intpart and decpart independently.
     *  
     * @param value
     * @return a DIF of THIS with a given DoubleConst (this does not change)
     * 
     */
    public DoubleConst sub(DoubleConst value) {
        DoubleConst result;

        if (this.positive != value.positive) // the signs don't conform
        {
            // Opposite signs: the magnitudes add and the result takes this sign, e.g. 5 - (-3) = 8
            // and -5 - 3 = -8.
            result = DoubleConst.addIgnoringSign(this, value);
            result.positive = this.positive;
        }
        else // the signs conform
        {
            // Same signs: -5 - (-3) becomes 5 - 3 = 2, flipped to -2.
            result = subIgnoringSign(this, value);

            // now correct the sign of the result
            if (!this.positive) result.positive = !result.positive;

        }
        correctSign(result);

        return result;
    }


    /**
     * Multiplies THIS DoubleConst by a factor.
     * 
     * @param factor
     */
    public DoubleConst mulBy(long factor) {
        // The result is positive when both signs agree; a factor of 0 counts as non-negative.
        // Example: 1.75 times 3 gives i = 3 and d = 225, carried to 5.25.
        final boolean pos = (positive == (factor >= 0));

        long i = intPart * abs(factor); // int part multiplication
        long d = decPart * abs(factor); // decimal part mul

        // adjust the digits accordingly
        long maxDec = pow(dp); // the max decimal value + 1

        i += d / maxDec; // recalculate the integer part
        d = d % maxDec; // recalculate the decimal part (by cutting)

        return new DoubleConst(pos, i, d, dp);
    }


    /**
     * The full (w.o. sign) addition of two values. The result is a number whose decimal
     * places is equal to maximal len of m1 and m2 decimal places. Does not consider the
     * sign of given operands. The sign is set to positive.
     *  
     * @param m1
     * @param m2
     * @return The sum of m1 and m2 (without sign consideration)
     * 
     */
    private static DoubleConst addIgnoringSign(DoubleConst m1, DoubleConst m2) {
        long resultIntPart = m1.intPart + m2.intPart;
        int resultDP = Math.max(m1.dp, m2.dp);
        // Both decimal parts are scaled to the larger dp before adding: 1.5 (dp 1) + 2.25 (dp 2)
        // gives 5 * 10 + 25 = 75, i.e. 3.75; 0.75 + 0.50 gives 125, carried to 1.25.
        long resultDecPart = m1.decPart * pow(resultDP - m1.dp) + m2.decPart
                * pow(resultDP - m2.dp);

        // need to adjust the result
        // dealing with overload in decPart
        long maxDec = pow(resultDP);

        resultIntPart = resultIntPart + (resultDecPart / maxDec);
        resultDecPart = resultDecPart % maxDec;

        return new DoubleConst(true, resultIntPart, resultDecPart, resultDP);
    }


    /**
     * The full (w.o. sign) subtraction of two values. The result is a number whose
     * decimal places is equal to maximal len of m1 and m2 decimal places. Does not
     * consider the sign of given operands. The sign is set to positive, or to negative
     * if m2 is greater than m1.
     *  
     * @param m1
     * @param m2
     * @return The difference between m1 and m2 (without sign consideration)
     * 
     */
    private static DoubleConst subIgnoringSign(DoubleConst m1, DoubleConst m2) {
        int resultDP = Math.max(m1.dp, m2.dp);

        boolean isGreater = true; // by default il m is greater

        // now correct the oder of operands to avoid negative values
        if (m1.intPart < m2.intPart)
            isGreater = false;
        else if (m1.intPart == m2.intPart) // something must be done with decpart
        {
            if (m1.decPart * pow(resultDP - m1.dp) < m2.decPart * pow(resultDP - m2.dp))
                isGreater = false;
        }

        // When m2 is larger the operands are swapped so at most one borrow is needed below; the
        // recursion runs once, since the swapped pair passes the check.
        if (isGreater == false) {
            DoubleConst result = subIgnoringSign(m2, m1);
            result.positive = !result.positive;

            // this returns upside down result - must correct the sign
            return result;
        }

        long resultIntPart = m1.intPart - m2.intPart;
        long resultDecPart = m1.decPart * pow(resultDP - m1.dp) - m2.decPart
                * pow(resultDP - m2.dp);

        // need to adjust the result
        // dealing with overload in decPart
        long maxDec = pow(resultDP);

        // Borrow example: 3.10 - 1.25 gives int 2 and dec -15, corrected to 1.85.
        if (resultDecPart < 0) {
            resultDecPart += maxDec;
            resultIntPart -= 1;
        }

        return new DoubleConst(true, resultIntPart, resultDecPart, resultDP);
    }


    /**
     * An overload, not an override of equals(Object). It compares numeric value, so 1.5 with dp 1
     * equals 1.50 with dp 2. A null argument throws NullPointerException.
     */
    public boolean equals(DoubleConst m) {
        DoubleConst dif = this.sub(m);
        return dif.isZero();
    }


    public boolean isZero() {
        if (intPart == 0 && decPart == 0)
            return true;
        else
            return false;
    }


    public static DoubleConst getSum(DoubleConst m1, DoubleConst m2) {
        return m1.addTo(m2);
    }


    public static DoubleConst getDif(DoubleConst m1, DoubleConst m2) {
        return m1.sub(m2);
    }


    public String toString(char comma) {
        if (dp > 0)
            return sign() + intPart + comma + intToStr(decPart, dp);
        else
            return sign() + intPart;
    }


    public String toString() {
        return this.toString(DEF_COMMA);
    }


    /**
     * Returns an output string with separator inserted (each 3 digits in integer part)
     */
    public String toStringFull(char comma, char separator) {
        String intStr = "" + intPart;
        int len = intStr.length();
        StringBuffer sb = new StringBuffer();

        // The counter reaches 0 at every index where the remaining digit count is a multiple of 3:
        // "1234567" becomes "1.234.567" with the default separator. EMPTY_SEPARATOR suppresses
        // grouping.
        int sep = (5 - (len % 3)); // we check (sep+1)%3==0
        // insert separator (ONLY) every 3 digits
        // first (len%3 digits) are exempt
        for (int i = 0; i < len; i++) {
            sep = (sep + 1) % 3;

            if (sep == 0 && i != 0) {
                if (separator != EMPTY_SEPARATOR) sb.append(separator);
            }

            sb.append(intStr.charAt(i));
        }

        if (dp != 0)
            return sign() + sb + comma + intToStr(decPart, dp);
        else
            return sign() + sb;
    }


    public String toStringFull() {
        return toStringFull(DEF_COMMA, DEF_SEPARATOR);
    }


    /**
     * The same as <code>toString</code> but the decimal suffix (e.g. ,00 for 0) are cut
     * off conforming to the pattern: <br>
     * 123,45 is changed to 123,45 <br>
     * 123,40 is changed to 123,4 <br>
     * 123,00 is changed to 123 <br>
     */
    public String toStringCompact(char comma) {
        // count the number of 0's at end of decPart number

        if (decPart == 0 || dp == 0)
            return sign() + intPart;
        else {
            int len = dp;
            long dec = decPart;

            // Terminates because decPart is non-zero in this branch: 123,40 with dp 2 becomes dec
            // 4 with len 1.
            while (dec % 10 == 0) {
                dec = dec / 10;
                len--;
            }
            return sign() + intPart + comma + intToStr(dec, len);
        }
    }


    public String toStringCompact() {
        return toStringCompact(DEF_COMMA);
    }


    public String toString(String format) {
        return this.toString();
    }


    /**
     * @return The maxim of given numbers
     */
    public static DoubleConst max(DoubleConst a, DoubleConst b) {
        // isPositive is false for a zero difference, so on equal values max returns b and min
        // returns a.
        return (a.sub(b).isPositive()) ? a : b;
    }


    /**
     * @return The minimum of given numbers
     */
    public static DoubleConst min(DoubleConst a, DoubleConst b) {
        return (a.sub(b).isPositive()) ? b : a;
    }


    /**
     * Returns a (10^dp) pow of int dp. SIMPLE!!!
     * 
     */
    private static int pow(int dp) {
        return (int) Math.pow(10.0, dp);
    }


    private static String intToStr(long value, int len) {
        // Left-pads with zeros to len digits, e.g. 5 with len 2 gives "05". len must not exceed
        // the digits of value plus 12, or substring throws.
        String result = "000000000000" + value;
        return result.substring(result.length() - len);
    }


    private static long abs(long v) {
        return (v >= 0 ? v : -v);
    }


    private String sign() {
        return (positive) ? "" : "-";
    }
}
