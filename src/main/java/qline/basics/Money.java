package qline.basics;

import java.math.BigDecimal;

/**
 * Klasa przechowująca wartości kwotowe. Przechowuje dostatecznie duże wartości oraz wspomaga
 * często występujące operacje (dodawanie, odejmowanie, mnożenie). Metoda
 * {@link #toString(java.lang.String) } jest interfejsem tylko dla lepszej formy wyświetlania
 * obiektu. Obiekt niemutowalny.
 */
public class Money
{
  /**
   * These defaults are mutable statics read at call time, so changing them affects every later
   * parse and format that uses the defaults.
   */
  public static char DEF_COMMA = ',';
  public static char DEF_SEPARATOR = '.';
  public static char EMPTY_SEPARATOR = 0;

  public static int DEF_DECIMAL_PLACES = 2;

  /**
   * Built once with the decimal-place count current at class initialization, so later changes to
   * DEF_DECIMAL_PLACES do not change it.
   */
  public static final Money ZERO = new Money(false, 0, 0, DEF_DECIMAL_PLACES);

  public static final int ROUNDTYPE_CENT = -3;
  public static final int ROUNDTYPE_DIME = -2;
  public static final int ROUNDTYPE_HALF = -1;
  public static final int ROUNDTYPE_ONE = 0;
  public static final int ROUNDTYPE_TEN = 1;
  public static final int ROUNDTYPE_HUNDRET = 2;
  public static final int ROUNDTYPE_THOUSAND = 3;

  /**
   * Sign is kept apart from the magnitude: the value is intPart + decPart / 10^dp. decPart is
   * expected in 0..10^dp-1, and zero carries positive == true.
   */
  protected boolean positive;
  protected long intPart, decPart;
  protected int dp;

  public Money(boolean positive,
      long intPart,
      long decPart,
      int decimalPlaces)
  {
    this.intPart = intPart;
    this.decPart = decPart;
    this.dp = decimalPlaces;
    this.positive = positive;

    // Normalizes zero to positive, so zero never prints as "-0,00".
    correctSign(this);
  }

  /**
   * Podstawowy sposób stworzenia obiektu, podajemy tam wartość, oraz świadomie wybieramy ilość
   * miejsc po przecinku. Konstruktor używa BigDecimala, żeby uniknąć pewnych problemów związanych
   * z wartościami zmiennoprzecinkowymi.
   */
  public Money(double money, int decimalPlaces)
  {
    this.dp = decimalPlaces;

    // The sign is split off before rounding, so HALF_UP works on the magnitude and rounds halves
    // away from zero: -2.345 at 2 places gives -2.35.
    this.positive = (money >= 0.0) ? true : false;
    money = (money >= 0.0) ? money : -money;

    // Built from the decimal text of the double, not from the double itself, so 0.1 becomes
    // exactly 0.1 rather than its binary expansion. Example: 2.345, dp 2 -> 2.35 -> intPart 2,
    // decPart 35.
    BigDecimal m = new BigDecimal("" + money);
    m = m.setScale(dp, BigDecimal.ROUND_HALF_UP);
    intPart = m.longValue();
    m = m.subtract(new BigDecimal(intPart));
    m = m.movePointRight(dp);
    decPart = m.intValue();

    correctSign(this);
  }

  /**
   * Konstruktor taki sam, jak i wyżej, ale ustawia ilość miejsc po przecinku na wartość domyślną.
   */
  public Money(double money)
  {
    this(money, DEF_DECIMAL_PLACES);
  }

  /** Ten konstruktor umożliwia kontrolę podczas konstrukcji formatu. */
  public Money(String value, char comma, char separator, int decimalPlaces)
  {
    int len = value.length();
    int i = 0;

    this.positive = true;
    // A minus sign is recognized only at index 0. An empty string throws
    // StringIndexOutOfBoundsException here.
    if (value.charAt(0) == '-')
    {
      this.positive = false;
      i++;
    }

    intPart = 0;
    decPart = 0;
    dp = decimalPlaces;

    char c;
    while (i < len)
    {
      c = value.charAt(i++);

      // "comma" is the decimal mark and ends the integer part. "separator" is the grouping mark,
      // skipped anywhere before it: "1.234,5" with the defaults gives intPart 1234.
      if (c == comma)
        break;

      if (c == separator)
        continue;

      if (!Character.isDigit(c))
        throw new IllegalArgumentException("Invalid character: '" + c + "'");

      intPart = intPart * 10 + Character.digit(c, 10);
    }

    int ii = i;
    while (i < len)
    {
      // Fraction digits beyond dp are dropped, not rounded: "1,239" with dp 2 gives decPart 23.
      if (i == ii + dp)
        break;

      c = value.charAt(i++);

      if (!Character.isDigit(c))
        throw new IllegalArgumentException("Invalid character: '" + c + "'");

      decPart = decPart * 10 + Character.digit(c, 10);
    }

    // A short fraction is scaled up to dp digits: "1,5" with dp 2 gives 5 * 10 = 50.
    if (i < ii + dp)
      decPart *= pow(ii + dp - i);

    correctSign(this);
  }

  /** Konstruktor ze stringa, używa wartości domyślnych. */
  public Money(String value)
  {
    this(value, DEF_COMMA, DEF_SEPARATOR, DEF_DECIMAL_PLACES);
  }

  /** Konstruktor ze stringa z możliwością ustawienia ilości miejsc po przecinku. */
  public Money(String value, int decimalPlaces)
  {
    this(value, DEF_COMMA, DEF_SEPARATOR, decimalPlaces);
  }

  public long getIntPart() { return intPart; }
  public long getDecPart() { return decPart; }
  public int getDecimalPlaces() { return dp; }
  /**
   * Zero is not positive here.
   */
  public boolean isPositive() { return (positive && !isZero()) ? true : false; }
  public boolean isNegative() { return !positive; }

  public Money abs() { return new Money(true, intPart, decPart, dp); }

  /** Konwersja obiektu do wartości <code>double</code>. */
  public double toDouble()
  {
    return (positive) ?
      intPart + (double)decPart/(double)pow(dp) :
      -(intPart + (double)decPart/(double)pow(dp));
  }

  // "Ustawia" wartość 0 na dodatnią
  private void correctSign(Money m)
  {
    if (m.intPart == 0 && m.decPart == 0)
      m.positive = true;
  }

  /** Dodaje liczbę <code>money</code> do podanego obiektu, tworząc jednocześnie nowy obiekt. */
  public Money addTo(Money money)
  {
    Money result;

    // With equal signs the magnitudes add and keep the common sign. Otherwise subIgnoringSign
    // flags a negative result when |money| > |this|, and the flag is flipped when this is
    // negative. Example: -5 + 3 -> 5 - 3 = 2, flipped to -2.
    if (this.positive == money.positive)
    {
      result = addIgnoringSign(this, money);
      result.positive = this.positive;
    }
    else
    {
      result = subIgnoringSign(this, money);
      if (!this.positive)
        result.positive = !result.positive;
    }

    correctSign(result);
    return result;
  }

  /** Odejmuje liczbę <code>money</code> od tego obiektu, tworząc nowy obiekt. */
  public Money sub(Money money)
  {
    Money result;

    // With opposite signs the magnitudes add under this object's sign: 5 - (-3) = 8.
    if (this.positive != money.positive)
    {
      result = addIgnoringSign(this, money);
      result.positive = this.positive;
    }
    else
    {
      result = subIgnoringSign(this, money);
      if (!this.positive)
        result.positive = !result.positive;
    }

    correctSign(result);
    return result;
  }

  /** Mnoży obiekt przez d, tworząc nowy.<strong>Ważność wyniku dla dowolnej liczby DP</strong> */
  public Money mulBy(double d)
  {
    // Goes through double and rounds HALF_UP back to this object's decimal places.
    return new Money(this.toDouble() * d, dp);
  }

  /** Mnoży obiekt przez factor, tworząc nowy.<strong>Ważność wyniku dla dowolnej liczby DP</strong> */
  public Money mulBy(long factor)
  {
    // Carry from the decimal part: 1,75 * 3 -> i = 3, d = 225, maxDec 100 -> 5,25.
    boolean pos = (positive == (factor >= 0));
    long i = intPart * abs(factor);
    long d = decPart * abs(factor);

    long maxDec = pow(dp);
    i += d / maxDec;
    d = d % maxDec;

    return new Money(pos, i, d, dp);
  }

  // Dodaje ignorując znaki obiektów.
  private static Money addIgnoringSign(Money m1, Money m2)
  {
    long resultIntPart = m1.intPart + m2.intPart;
    // The result takes the larger dp, and the shorter fraction is scaled up: 1,5 (dp 1) + 0,25 (dp
    // 2) -> 5*10 + 25 = 75 -> 1,75.
    int resultDP = Math.max(m1.dp, m2.dp);
    long resultDecPart = m1.decPart * pow(resultDP - m1.dp) +
        m2.decPart * pow(resultDP - m2.dp);

    long maxDec = pow(resultDP);

    resultIntPart += resultDecPart / maxDec;
    resultDecPart = resultDecPart % maxDec;

    return new Money(true, resultIntPart, resultDecPart, resultDP);
  }

  // Odejmuje ignorując znaki obiektów.
  private static Money subIgnoringSign(Money m1, Money m2)
  {
    int resultDP = Math.max(m1.dp, m2.dp);

    // Compares magnitudes at a common scale. When m1 is smaller, the operands are swapped and the
    // sign flag is flipped. The swapped call always takes the other branch, so the recursion stops
    // after one level.
    boolean isGreater = true;
    if (m1.intPart < m2.intPart)
      isGreater = false;
    else
    if (m1.intPart == m2.intPart && m1.decPart * pow(resultDP - m1.dp) < m2.decPart * pow(resultDP - m2.dp))
      isGreater = false;

    if (!isGreater)
    {
      Money result = subIgnoringSign(m2, m1);
      result.positive = !result.positive;
      return result;
    }
    else
    {
      long resultIntPart = m1.intPart - m2.intPart;
      long resultDecPart = m1.decPart * pow(resultDP - m1.dp) - m2.decPart * pow(resultDP - m2.dp);

      long maxDec = pow(resultDP);
      // Borrow: 3,10 - 1,25 -> int 2, dec -15 + 100 = 85, int 1 -> 1,85.
      if (resultDecPart < 0)
      {
        resultDecPart = resultDecPart + maxDec;
        resultIntPart--;
      }

      return new Money(true, resultIntPart, resultDecPart, resultDP);
    }
  }

  /** Sprawdza, czy m jest równe danej liczbie. */
  public boolean equals(Money m)
  {
    // Compares by value regardless of dp, so 1,5 (dp 1) equals 1,50 (dp 2). This overloads rather
    // than overrides Object.equals.
    Money dif = this.sub(m);
    return dif.isZero();
  }

  /** Sprawdza, czy wartość obiektu jest równa zeru. */
  public boolean isZero()
  {
    return (intPart == 0 && decPart == 0) ? true : false;
  }

  /** Sumuje dwie liczby. */
  public static Money getSum(Money m1, Money m2)
  {
    return m1.addTo(m2);
  }

  /** Zwraca różnicę między dwoma liczbami. */
  public static Money getDif(Money m1, Money m2)
  {
    return m1.sub(m2);
  }

  /** Zwraca reprezentację stringową obiektu, używając podanego separatora dziesiętnego.
   * Separatora tysięcznego nie używa.
   */
  public String toString(char comma)
  {
    if (dp > 0)
      return sign() + intPart + comma + intToStr(decPart, dp);
    else
      return sign() + intPart;
  }

  /** Zwraca stringową reprezentację obiektu, używając domyślnych separatorów. */
  @Override
  public String toString()
  {
    return toString(DEF_COMMA);
  }

  /** Zwraca stringową reprezentację obiektu, używając podanego separatora dziesiętnego i
   * tysięcy. Używa wypełnienia ciągów.*/
  public String toStringFull(char comma, char thousand)
  {
    String intStr = intPart + "";
    int len = intStr.length();

    StringBuffer sb = new StringBuffer();

    // The start value puts a separator before every group of three digits counted from the right.
    // Example: len 7 -> "1.234.567", len 6 -> "123.456". EMPTY_SEPARATOR suppresses grouping.
    int sep = 5 - (len % 3);
    for (int i = 0; i < len; i++)
    {
      sep = (sep + 1)%3;
      if (sep == 0 && i != 0)
        if (thousand != EMPTY_SEPARATOR)
          sb.append(thousand);

      sb.append(intStr.charAt(i));
    }

    if (dp != 0)
      return sign() + sb + comma + intToStr(decPart, dp);
    else
      return sign() + sb + "";
  }

  /** Zwraca stringową reprezentację obiektu, używając domyślnych separatorów. Używa
   * wypełnienia ciągów.*/
  public String toStringFull()
  {
    return toStringFull(DEF_COMMA, DEF_SEPARATOR);
  }

  /** Zwraca stringową reprezentację obiektu, używając podanego separatora dziesiętnego. Nie używa
   * wypełnienia ciągów.*/
  public String toStringCompact(char comma)
  {
    if (decPart == 0 || dp == 0)
      return sign() + intPart;

    int len = dp;
    long dec = decPart;

    // Strips trailing zeros, so 1,50 -> "1,5". The loop ends because decPart == 0 returned
    // earlier.
    while (dec%10 == 0) { dec /= 10; len--; }

    return sign() + intPart + comma + intToStr(dec, len);
  }

  /** Zwraca stringową reprezentację obiektu, nie używając wypełnienia ciągów oraz używając
   * domyślnych separatorów. */
  public String toStringCompact()
  {
    return toStringCompact(DEF_COMMA);
  }

  /** Zwraca reprezentację domyślną; podany format jest obecnie ignorowany. */
  public String toString(String format)
  {
    return toString();
  }

  /** Zwraca większą wartość spośród dwóch podanych. */
  public static Money max(Money a, Money b)
  {
    // On equal values max returns b and min returns a.
    return (a.sub(b).isPositive()) ? a : b;
  }

  /**  Zwraca mniejszą wartość spośród dwóch podanych. */
  public static Money min(Money a, Money b)
  {
    return (a.sub(b).isPositive()) ? b : a;
  }

  public Money doRound(int roundtype)
  {
    switch (roundtype)
    {
      case ROUNDTYPE_ONE:
      {
        // Rounds HALF_UP to a whole number, then restores the original dp: 12,50 -> 13,00.
        Money rm = new Money(toDouble(), 0);
        return new Money(rm.toDouble(), dp);
      }
      case ROUNDTYPE_TEN:
      {
        // Rounds to a whole number first, then truncates by integer division: 1258,70 -> 1259 ->
        // 125 -> 1250.
        Money rm = new Money(toDouble(), 0);
        rm = new Money(rm.getIntPart()/10, 0);
        rm = new Money(positive, rm.getIntPart()*10, 0, dp);
        return rm;
      }
      case ROUNDTYPE_HUNDRET:
      {
        Money rm = new Money(toDouble(), 0);
        rm = new Money(rm.getIntPart()/100, 0);
        rm = new Money(positive, rm.getIntPart()*100, 0, dp);
        return rm;
      }
      case ROUNDTYPE_THOUSAND:
      {
        Money rm = new Money(toDouble(), 0);
        rm = new Money(rm.getIntPart()/1000, 0);
        rm = new Money(positive, rm.getIntPart()*1000, 0, dp);
        return rm;
      }
      case ROUNDTYPE_HALF:
      {
        // Rounds to cents, then snaps to a whole unit at 50: 3,49 -> 3 and 3,50 -> 4. Only the
        // local copy is mutated.
        Money rm = new Money(toDouble(), 2);
        rm.getHalfPrecision();
        return new Money(rm.toDouble(),dp);
      }
      case ROUNDTYPE_DIME:
      {
        Money rm = new Money(toDouble(), 1);
        return new Money(rm.toDouble(),dp);
      }
      case ROUNDTYPE_CENT:
      {
        Money rm = new Money(toDouble(), 2);
        return new Money(rm.toDouble(),dp);
      }
      default:
        // Unknown round types yield null, so callers must check.
        Basic.error("Round type "+roundtype+"not implemented");
        return null;
    }
  }

  private void getHalfPrecision()
  {
    // Assumes two decimal places; only called on a dp-2 object.
    if (decPart>=50)
    {
      intPart++;
      decPart=0;
    }
    else
    {
      decPart=0;

    }
  }

  private static int pow(int dp)
  {
    return (int)Math.pow(10, dp);
  }

  private static String intToStr(long value, int len)
  {
    // Left-pads with zeros and keeps the last len characters: value 5, len 2 -> "05".
    String result = "000000000000" + value;
    return result.substring(result.length() - len);
  }

  private static long abs(long v)
  {
    return (v >= 0) ? v : -v;
  }

  private String sign()
  {
    return (positive) ? "" : "-";
  }
}
