/*
 * Spells a money amount as words built from translated lookup tables, followed by the currency and
 * the fractional part. The main toString takes a Money with exactly two decimal places and cuts
 * its integer part into millions, thousands and units groups. Each group of 0..999 is spelled
 * through get1K, and the million or thousand word follows a nonzero group. get1K picks one table
 * entry per digit, or one TEENS entry when the tens digit is 1. The other overloads convert their
 * input and delegate to that path, except that the int overload spells a single group only.
 */
package qline.basics;

import qline.application.Application;

/** Konwersja kw.wartosci na slowa
 */
public class Money2Words_English {
    
    // UWAGA! w jezyku angielskim ->> 23400 = twenty three THOUSAND four hundred
    /**
     * Tabele z cyframi
     */
    final public static String ONES[] = {
        "",
        Application.app.translate("QLINE", "one") + " ",
        Application.app.translate("QLINE", "two") + " ",
        Application.app.translate("QLINE", "three") + " ",
        Application.app.translate("QLINE", "four") + " ",
        Application.app.translate("QLINE", "five") + " ",
        Application.app.translate("QLINE", "six") + " ",
        Application.app.translate("QLINE", "seven") + " ",
        Application.app.translate("QLINE", "eight") + " ",
        Application.app.translate("QLINE", "nine")+ " ",
    };
    /**
     * Indexed by the ones digit when the tens digit is 1, so index 0 stands for ten and 9 for
     * nineteen. Every table entry ends with a space so that concatenated words stay separated.
     */
    final public static String TEENS[] = {
        Application.app.translate("QLINE", "ten")+ " ",
        Application.app.translate("QLINE", "eleven")+ " ",
        Application.app.translate("QLINE", "twelve")+ " ",
        Application.app.translate("QLINE", "thirteen")+ " ",
        Application.app.translate("QLINE", "fourteen")+ " ",
        Application.app.translate("QLINE", "fifteen")+ " ",
        Application.app.translate("QLINE", "sixteen")+ " ",
        Application.app.translate("QLINE", "seventeen")+ " ",
        Application.app.translate("QLINE", "eighteen")+ " ",
        Application.app.translate("QLINE", "nineteen")+ " ",
    };
    /**
     * Indices 0 and 1 are empty because a zero tens digit adds nothing and a tens digit of 1 is
     * spelled through TEENS instead.
     */
    final public static String TENS[] = {
        "",
        "",
        Application.app.translate("QLINE", "twenty")+ " ",
        Application.app.translate("QLINE", "thirty")+ " ",
        Application.app.translate("QLINE", "forty")+ " ",
        Application.app.translate("QLINE", "fifty")+ " ",
        Application.app.translate("QLINE", "sixty") + " ",
        Application.app.translate("QLINE", "seventy")+ " ",
        Application.app.translate("QLINE", "eighty")+ " ",
        Application.app.translate("QLINE", "ninety")+ " ",
    };
    final public static String HUNDREDS[] = {
        "",
        Application.app.translate("QLINE", "hundred")+ " ",
        Application.app.translate("QLINE", "two hundred")+ " ",
        Application.app.translate("QLINE", "three hundred")+ " ",
        Application.app.translate("QLINE", "four hundred")+ " ",
        Application.app.translate("QLINE", "five hundred")+ " ",
        Application.app.translate("QLINE", "six hundred")+ " ",
        Application.app.translate("QLINE", "seven hundred")+ " ",
        Application.app.translate("QLINE", "eight hundred")+ " ",
        Application.app.translate("QLINE", "nine hundred")+ " ",
    };
                                                    // Dane liczbowe wytworze elastycznie!
    /** Globalna nazwa waluty
     */
    public static final String CURRENCY = Application.app.translate("QLINE", "z\u0142");

    /** Centy
     */
    public static final String CENTS = Application.app.translate("QLINE", "gr.");

    /** Zero
     */
    public static final String ZERO = Application.app.translate("QLINE", "zero") + " ";
    
                                                    // Elastic from here on
    public static final String KILO = Application.app.translate("QLINE", "thousand") + " ";
    public static final String MEGA = Application.app.translate("QLINE", "million") + " ";
    public static final String GIGA = Application.app.translate("QLINE", "million") + " ";
    public static final String TERA = Application.app.translate("QLINE", "miliard") + " ";
    public static final int INT10E3 = 1000;
    public static final int INT10E6 = 1000000;
    public static final int INT10E9 = 1000000000;
    
    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(AutFunMoney money) {
        return toString((Money)money.getValue());
    }
    
    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(AutFunMoney money, String currency, String cents) {
        return toString((Money)money.getValue(), currency, cents);
    }
    
    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(int integers) {
        // Spells only 0..999; anything else comes back as get1K's message text.
        return get1K(integers);
    }
    
    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(double doubles) {
        return toString(new Money(doubles));
    }
    
    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(Money money) {
        return toString(money, CURRENCY, CENTS);
    }

    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(Money money, String currency, String cents) {
        // Only amounts with exactly two decimal places are spelled; any other scale yields an
        // empty string.
        if (money.getDecimalPlaces() != 2)
            return "";

        int integers = (int)money.getIntPart();
        int fracts = (int)money.getDecPart();
        String result = new String();
        // Everything from a billion up is dropped, so 1,000,000,005 is spelled like 5.
        integers %= INT10E9;
        // Worked example for 1,234,567: the millions group 1 gives ONES[1] plus MEGA. The
        // thousands group 234 gives HUNDREDS[2], TENS[3] and ONES[4] plus KILO, and the units
        // group 567 gives HUNDREDS[5], TENS[6] and ONES[7]. A zero group spells as an empty
        // string, so no group word follows it.
        result += toString(integers / INT10E6);
        if (integers / INT10E6 > 0)
            result += MEGA;
        integers %= INT10E6;
        result += toString(integers / INT10E3);
        if (integers / INT10E3 > 0)
            result += KILO;
        integers %= INT10E3;
        result += toString(integers);
        // The zero word is added only when no group produced any text. For a zero amount it is
        // the only text before the currency.
        if (result.length() == 0)
            result += ZERO;
        result += currency + " ";
       
        // The literal "fract" as the cents argument switches to numeric cents, so 5 cents become
        // "5/100" and the cents label is not appended. Any other value spells the cents in words,
        // or as ZERO when there are none, followed by that label.
        if (!cents.equals("fract")) {
            result += fracts !=0 ? toString(fracts) : ZERO;
            result += cents;
        } else
            result += fracts + "/100";
        
        return new String(result);
    }
    
    
    
    
    // low level routines
    /** Metoda zamienia ilosc liczby 3-cyfrowej na slownie. */
    private static String get1K(int cyf) {
        // Values outside 0..999, including a negative group, return a fixed message text instead
        // of words.
        if (cyf >= 0 && cyf <= 999) {
            int hundreds =  cyf / 100;
            // The compound assignments reduce cyf as they go: 215 gives hundreds 2, then cyf 15
            // and tens 1, then cyf 5 and ones 5.
            int tens = (cyf %= 100) / 10;
            int ones = (cyf %= 10);
            // A tens digit of 1 replaces both tens and ones with one TEENS entry, so 215 becomes
            // HUNDREDS[2] + TEENS[5]. Otherwise each digit contributes its own entry, and zero
            // digits add nothing.
            if (tens != 1)                          // zwykla kombinacja
                return getHundreds(hundreds) + getTens(tens) + getOnes(ones);
            else // tens==1 -> teens               // </11,19>
                return getHundreds(hundreds) + getTeens(ones);
        } else
            return new String("Wrong number for get1K()");
    }
    
    /** pobiera dany element tablicy ONES -> od 0 do 9
     */
    private static String getOnes(int cyf) {
        if (cyf >= 0 && cyf <= 9)
        
            return ONES[cyf];
        
        else
            return new String("Error in getOnes");
    }
    
    
    /** pobiera dany element tablicy TEENS -> od 0 do 9
     */
    private static String getTeens(int cyf) {
        if (cyf >= 0 && cyf <= 9)
            return TEENS[cyf];
        else
            return new String("Error in getTeens");
    }
    
    /** pobiera dany element tablicy TENS -> od 0 do 9
     */
    private static String getTens(int cyf) {
        if (cyf >= 0 && cyf <= 9)
            return TENS[cyf];
        else
            return new String("Error in getTens");
    }
    
    /** pobiera dany element tablicy HUNDREDS -> od 0 do 9
     */
    private static String getHundreds(int cyf) {
        if (cyf >= 0 && cyf <= 9)
            return HUNDREDS[cyf];
        else
            return new String("Error in getHundreds");
    }
    
    
}
