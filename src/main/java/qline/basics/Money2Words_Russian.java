/*
 * Spells a money amount as words from translated lookup tables, followed by the currency, the
 * cents in words and the cents label. toString(Money, ...) requires two decimal places and keeps
 * the integer part below a billion. It spells the millions, thousands and units groups through
 * get1K, appending the million or thousand word after a nonzero group. get1K splits a group into
 * digits and picks table entries. When it is handed the KILO constant, the ones digit comes from
 * ONES_KILO instead of ONES. The int overloads spell one group, with or without that KILO marker.
 */
package qline.basics;

import qline.application.Application;

/** Konwersja kw.wartosci na slowa
 */
public class Money2Words_Russian {
    
    
    /**
     * Tabele z cyframi
     */
    final public static String ONES[] = {
        "",
        Application.app.translate("QLINE", "один") + " ",
        Application.app.translate("QLINE", "два")+ " ",
        Application.app.translate("QLINE", "три")+ " ",
        Application.app.translate("QLINE", "четыре")+ " ",
        Application.app.translate("QLINE", "пять")+ " ",
        Application.app.translate("QLINE", "шесть")+ " ",
        Application.app.translate("QLINE", "семь")+ " ",
        Application.app.translate("QLINE", "восемь")+ " ",
        Application.app.translate("QLINE", "девять")+ " ",
    };
    /**
     * Differs from ONES only in entries 1 and 2. It supplies the ones digit of the thousands
     * group, so 21,000 is spelled TENS[2] + ONES_KILO[1] before KILO.
     */
    final public static String ONES_KILO[] = {
        "",
        Application.app.translate("QLINE", "одна") + " ",
        Application.app.translate("QLINE", "две")+ " ",
        Application.app.translate("QLINE", "три")+ " ",
        Application.app.translate("QLINE", "четыре")+ " ",
        Application.app.translate("QLINE", "пять")+ " ",
        Application.app.translate("QLINE", "шесть")+ " ",
        Application.app.translate("QLINE", "семь")+ " ",
        Application.app.translate("QLINE", "восемь")+ " ",
        Application.app.translate("QLINE", "девять")+ " ",
    };  
    /**
     * Indexed by the ones digit when the tens digit is 1, with index 0 standing for ten. The KILO
     * marker has no effect on this path, so 11,000 uses TEENS[1].
     */
    final public static String TEENS[] = {
        Application.app.translate("QLINE", "десять")+ " ",
        Application.app.translate("QLINE", "одиннадцать")+ " ",
        Application.app.translate("QLINE", "двеннадцать")+ " ",
        Application.app.translate("QLINE", "тринадцать")+ " ",
        Application.app.translate("QLINE", "четырнадцать")+ " ",
        Application.app.translate("QLINE", "пятнадцать")+ " ",
        Application.app.translate("QLINE", "шестнадцать")+ " ",
        Application.app.translate("QLINE", "семнадцать")+ " ",
        Application.app.translate("QLINE", "восемнадцать")+ " ",
        Application.app.translate("QLINE", "девятнадцать")+ " ",
    };
    /**
     * Indices 0 and 1 stay empty because a zero tens digit adds nothing and a tens digit of 1 goes
     * through TEENS.
     */
    final public static String TENS[] = {
        "",
        "",
        Application.app.translate("QLINE", "двадцать")+ " ",
        Application.app.translate("QLINE", "тридцать")+ " ",
        Application.app.translate("QLINE", "сорок")+ " ",
        Application.app.translate("QLINE", "пятьдесять")+ " ",
        Application.app.translate("QLINE", "шестьдесять") + " ",
        Application.app.translate("QLINE", "семьдесят")+ " ",
        Application.app.translate("QLINE", "восемьдесять")+ " ",
        Application.app.translate("QLINE", "девяносто")+ " ",
    };
    /**
     * Indexed by the hundreds digit; like the other tables, every entry ends with a space.
     */
    final public static String HUNDREDS[] = {
        "",
        Application.app.translate("QLINE", "сто")+ " ",
        Application.app.translate("QLINE", "двести")+ " ",
        Application.app.translate("QLINE", "триста")+ " ",
        Application.app.translate("QLINE", "четыреста")+ " ",
        Application.app.translate("QLINE", "пятьсот")+ " ",
        Application.app.translate("QLINE", "шестьсот")+ " ",
        Application.app.translate("QLINE", "семьсот")+ " ",
        Application.app.translate("QLINE", "восемьсот")+ " ",
        Application.app.translate("QLINE", "девятьсот")+ " ",
    };
                                                    // Dane liczbowe wytworze elastycznie!
    /** Globalna nazwa waluty
     */
    public static final String CURRENCY = Application.app.translate("QLINE", "PLN");

    /** Centy
     */
    public static final String CENTS = Application.app.translate("QLINE", "gr.");

    /** Zero
     */
    public static final String ZERO = Application.app.translate("QLINE", "нуль") + " ";
    
                                                    // Elastic from here on
    public static final String KILO = Application.app.translate("QLINE", "тыс.") + " ";
    public static final String MEGA = Application.app.translate("QLINE", "милл.") + " ";
    public static final String GIGA = Application.app.translate("QLINE", "милн.") + " ";
    public static final String TERA = Application.app.translate("QLINE", "милд.") + " ";
    public static final int INT10E3 = 1000;
    public static final int INT10E6 = 1000000;
    public static final int INT10E9 = 1000000000;

    
    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(AutFunMoney money) {
        return toString((Money) money.getValue());
    }

    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(AutFunMoney money, String currency, String cents) {
        return toString((Money) money.getValue(), currency, cents);
    }

    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(int integers) {
        // Spells one group of 0..999 with the plain ONES table.
        return get1K(integers, "");
    }
    
    /** Metoda zamienia ilosc pieniedzy na slownie. */
    public static String toString(int integers, String tys) {
        // Passing the KILO constant itself as tys switches the ones digit to ONES_KILO; any other
        // string keeps ONES.
        return get1K(integers, tys);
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
        // Amounts not at two decimal places give an empty string.
        if (money.getDecimalPlaces() != 2) return "";
        int integers = (int) money.getIntPart();
        int fracts = (int) money.getDecPart();
        String result = new String();
        // Groups from a billion up are dropped.
        integers %= INT10E9;
        result += toString(integers / INT10E6);
        if (integers / INT10E6 > 0) result += MEGA;
        integers %= INT10E6;
        // Hands KILO over as the marker so the thousands group takes ONES_KILO. For 21,305.00 this
        // gives TENS[2], ONES_KILO[1] and KILO, then HUNDREDS[3] and ONES[5] from the units group.
        result += toString(integers / INT10E3, KILO);
        if (integers / INT10E3 > 0) result += KILO;
        integers %= INT10E3;
        result += toString(integers);
        // The zero word is added only when no integer group was spelled, which is a zero
        // amount.
        if (result.length() == 0) result += ZERO;
        result += currency + " ";
        // Cents are always spelled in words here, with ZERO when there are none, then the cents
        // label; no numeric form is offered.
        result += fracts != 0 ? toString(fracts) : ZERO;
        result += cents;
        return new String(result);
    }

    // low level routines
    /** Metoda zamienia ilosc liczby 3-cyfrowej na slownie. */
    private static String get1K(int cyf, String tys) {
        // Values outside 0..999 return a fixed message text instead of words.
        if (cyf >= 0 && cyf <= 999) {
            int hundreds = cyf / 100;
            // cyf is reduced in place: 305 gives hundreds 3, then cyf 5 with tens 0, then ones 5.
            int tens = (cyf %= 100) / 10;
            int ones = (cyf %= 10);
            // Only this branch passes tys on, so the thousands form can replace a ones digit only
            // outside the teens.
            if (tens != 1) {
                return getHundreds(hundreds) + getTens(tens) + getOnes(ones, tys);
            } // zwykla kombinacja
            else {
                return getHundreds(hundreds) + getTeens(ones);
            } // tens==1 -> teens               // </11,19>
        } else {
            return new String("Wrong number for get1K()");
        }
    }

    /** pobiera dany element tablicy ONES -> od 0 do 9
     */
    private static String getOnes(int cyf) {
        if (cyf >= 0 && cyf <= 9) {
            return ONES[cyf];
        } else {
            return new String("Error in getOnes");
        }
    }

    /** pobiera dany element tablicy ONES (dla tysiecy ONES_KILO) -> od 0 do 9
     */
    private static String getOnes(int cyf, String tys) {
        // Compares by reference, so only the exact KILO constant selects ONES_KILO. An equal
        // string built elsewhere falls through to ONES.
        if (tys == KILO) {
            if (cyf >= 0 && cyf <= 9) {
                return ONES_KILO[cyf];
            } else {
                return new String("Error in getOnes");
            }
        } else if (cyf >= 0 && cyf <= 9) {
            return ONES[cyf];
        } else {
            return new String("Error in getOnes");
        }
    }

    /** pobiera dany element tablicy TEENS -> od 0 do 9
     */
    private static String getTeens(int cyf) {
        if (cyf >= 0 && cyf <= 9) {
            return TEENS[cyf];
        } else {
            return new String("Error in getTeens");
        }
    }

    /** pobiera dany element tablicy TENS -> od 0 do 9
     */
    private static String getTens(int cyf) {
        if (cyf >= 0 && cyf <= 9) {
            return TENS[cyf];
        } else {
            return new String("Error in getTens");
        }
    }

    /** pobiera dany element tablicy HUNDREDS -> od 0 do 9
     */
    private static String getHundreds(int cyf) {
        if (cyf >= 0 && cyf <= 9) {
            return HUNDREDS[cyf];
        } else {
            return new String("Error in getHundreds");
        }
    }

}
