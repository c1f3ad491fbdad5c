/*
 * Spells a Money amount in Polish words: the integer part, then the currency label, then the cents
 * either as words or as a digit fraction. The integer part is split into groups of three digits.
 * get1K turns each group into words using the ONES, TEENS, TENS and HUNDREDS tables, and KILO or
 * MEGA follows each nonzero group. Every word table is built through Application.app.translate
 * when the class initializes, so Application.app must be set before the class is first used.
 */
package qline.basics;

import qline.application.Application;

public class Money2Words
{
  /**
   * Each entry ends in a space so concatenated words stay separated; index 0 is empty so a zero
   * digit adds nothing.
   */
  public static final String ONES[] = {
      "", 
      Application.app.translate("QLINE", "jeden") + " ",
      Application.app.translate("QLINE", "dwa") + " ", 
      Application.app.translate("QLINE", "trzy") + " ",
      Application.app.translate("QLINE", "cztery") + " ", 
      Application.app.translate("QLINE", "pi\u0119\u0107") + " ", 
      Application.app.translate("QLINE", "sze\u015b\u0107") + " ", 
      Application.app.translate("QLINE", "siedem") + " ", 
      Application.app.translate("QLINE", "osiem") + " ", 
      Application.app.translate("QLINE", "dziewi\u0119\u0107") + " "};

  /**
   * Indexed by the units digit and used only when the tens digit is 1, so 13 gives TEENS[3].
   */
  public static final String TEENS[] = {
      Application.app.translate("QLINE", "dziesi\u0119\u0107") + " ", 
      Application.app.translate("QLINE", "jedena\u015bcie") + " ", 
      Application.app.translate("QLINE", "dwana\u015bcie") + " ",
      Application.app.translate("QLINE", "trzyna\u015bcie") + " ",
      Application.app.translate("QLINE", "czterna\u015bcie") + " ",
      Application.app.translate("QLINE", "pi\u0119tna\u015bcie") + " ",
      Application.app.translate("QLINE", "szesna\u015bcie") + " ",
      Application.app.translate("QLINE", "siedemna\u015bcie") + " ",
      Application.app.translate("QLINE", "osiemna\u015bcie") + " ",
      Application.app.translate("QLINE", "dziewi\u0119tna\u015bcie") + " "};

  /**
   * Entries 0 and 1 are empty: a tens digit of 0 adds nothing, and a tens digit of 1 is handled
   * through TEENS instead.
   */
  public static final String TENS[] = {
      "", 
      "",
      Application.app.translate("QLINE", "dwadzie\u015bcia") + " ",
      Application.app.translate("QLINE", "trzydzie\u015bci") + " ",
      Application.app.translate("QLINE", "czterdzie\u015bci") + " ",
      Application.app.translate("QLINE", "pi\u0119\u0107dziesi\u0105t") + " ",
      Application.app.translate("QLINE", "sze\u015b\u0107dziesi\u0105t") + " ",
      Application.app.translate("QLINE", "siedemdziesi\u0105t") + " ",
      Application.app.translate("QLINE", "osiemdziesi\u0105t") + " ",
      Application.app.translate("QLINE", "dziewi\u0119\u0107dziesi\u0105t") + " "};

  public static final String HUNDREDS[] = {
      "", 
      Application.app.translate("QLINE", "sto") + " ",
      Application.app.translate("QLINE", "dwie\u015bcie") + " ",
      Application.app.translate("QLINE", "trzysta") + " ",
      Application.app.translate("QLINE", "czterysta") + " ",
      Application.app.translate("QLINE", "pi\u0119\u0107set") + " ",
      Application.app.translate("QLINE", "sze\u015b\u0107set") + " ",
      Application.app.translate("QLINE", "siedemset") + " ",
      Application.app.translate("QLINE", "osiemset") + " ",
      Application.app.translate("QLINE", "dziewi\u0119\u0107set") + " "};

  public static final String CURRENCY = Application.app.translate("QLINE", "z\u0142");
  public static final String CENTS = Application.app.translate("QLINE", "gr.");

  public static final String ZERO = Application.app.translate("QLINE", "zero") + " ";

  public static final String KILO = Application.app.translate("QLINE", "tys.") + " ";

  public static final String MEGA = Application.app.translate("QLINE", "mln.") + " ";

  public static final String GIGA = Application.app.translate("QLINE", "mln.") + " ";

  public static final String TERA = Application.app.translate("QLINE", "mld.") + " ";

  public static final int INT10E3 = 1000;
  public static final int INT10E6 = 1000000;
  public static final int INT10E9 = 1000000000;

  /**
   * The result of getValue() is cast to Money, so the argument must hold a Money value.
   */
  public static String toString(AutFunMoney money) {
    return toString((Money)money.getValue());
  }
  
  public static String toString(AutFunMoney money, String currency, String cents) {
    return toString((Money)money.getValue(), currency, cents);
  }

  /**
   * Only 0 to 999 give words; any other value returns get1K's error text instead of throwing.
   */
  public static String toString(int num) {
    return get1K(num);
  }

  /**
   * Builds the Money with its default decimal places, so the result is empty whenever that default
   * is not 2.
   */
  public static String toString(double d) {
    return toString(new Money(d));
  }

  public static String toString(Money m){
    return toString(m, CURRENCY , CENTS);
  }

  public static String toString(Money m, String currency, String cents)
  {
    // Amounts not kept with exactly two decimal places produce an empty string rather than an
    // exception.
    if (m.getDecimalPlaces() != 2)
      return "";

    int integers = (int)m.getIntPart();
    int fracts = (int)m.getDecPart();

    String result = new String();

    //Super integer
    integers = integers % INT10E9;
    // The preceding modulo keeps only the value below one billion, so billions are never spelled.
    // For 1234567.89 the millions group 1 gives the word for one plus MEGA, 234 gives three words
    // plus KILO, and 567 is spelled last; groups equal to zero add nothing.
    result += toString(integers/INT10E6);
    //Mega integer
    if(integers/INT10E6 > 0){
      result += MEGA;
    }

    //Kilo integer
    integers = integers % INT10E6;
    result += toString(integers/INT10E3);
    if(integers/INT10E3 > 0){
      result += KILO;
    }

    //Jedynki
    integers %= INT10E3;
    // When all three groups are zero the words stay empty, and the check that follows appends
    // ZERO, so 0.50 reads as zero followed by the currency.
    result += toString(integers);

    //Czy 0 ?
    if ((int)m.getIntPart() % INT10E9 == 0)
      result += ZERO;

    result+=currency+" ";

    //Grosze, jak po prawniczemu, to po prawniczemu! ;)
    if (cents.equals("fract")) {
      // With cents equal to "fract" the cents are written as digits over 100, so 5 cents gives
      // "5/100" with no padding.
      result+=fracts+"/100";
    }
    else {
      // Zero cents are spelled as ZERO; 89 goes through get1K and gives the tens word followed by
      // the ones word.
      result+=(fracts!=0)?toString(fracts):ZERO;
      result+=cents;
    }
    return new String(result);
  }

  // Zamienia liczbę z zakresu 0-999 na słowa
  private static String get1K(int i)
  {
    // Out-of-range input returns an error text that ends up in the output instead of failing.
    if (i < 0 || i > 999)
      return new String("Wrong number for get1K()");

    // Example 315: rz1=3, rz2=1, rz3=5, so the teens branch returns HUNDREDS[3] + TEENS[5].
    int rz1 = i/100;
    i = i%100;

    int rz2 = i/10;
    i = i%10;

    int rz3 = i;

    if (rz2 != 1)
      return  getHundreds(rz1) + getTens(rz2) + getOnes(rz3);
    else
      return getHundreds(rz1) + getTeens(rz3);
  }

  private static String getOnes(int cyf)
  {
    // The same 0-9 guard is in each digit lookup and returns an error text rather than causing an
    // index exception.
    if (cyf >= 0 && cyf <= 9)
      return ONES[cyf];

    return new String("Error in getOnes");
  }

  private static String getTeens(int cyf)
  {
    if (cyf >= 0 && cyf <= 9)
      return TEENS[cyf];

    return new String("Error in getTeens");
  }

  private static String getTens(int cyf)
  {
    if (cyf >= 0 && cyf <= 9)
      return TENS[cyf];

    return new String("Error in getTens");
  }

  private static String getHundreds(int cyf)
  {
    if (cyf >= 0 && cyf <= 9)
      return HUNDREDS[cyf];

    return new String("Error in getHundreds");
  }

}
