/*
 * Static helpers for the qline.basics types: raising Error, little-endian byte packing and hex
 * text, lenient parsing of numbers, money and dates that returns a caller's fallback on bad input,
 * trimming, reflective class loading, and deep copying and default-merging of Record and Array
 * trees. Checked exceptions in sleep and the reflection helpers come back as Error through error.
 */
package qline.basics;

import java.math.BigInteger;

/** Basic utilities */
final public class Basic
{
  public static long getTickCount()
  {
    return System.currentTimeMillis();
  }

  /**
   * Always throws: an Error is rethrown unchanged, anything else, null included, is wrapped in a
   * new Error whose message is its string form.
   */
  public static void error(Object obj) throws Error
  {
    Error err;
    if (obj instanceof Error)
    {
      err = (Error)obj;
    } else
    {
      err = new Error(""+obj);
    }
    throw err;
  }

  public static void sleep(long millis)
  {
    try
    {
      Thread.currentThread().sleep(millis);
    } catch (InterruptedException e)
    {
      error(e);
    }
  }

  public static boolean equals(Object l, Object r)
  {
    if (l==r) return true;
    if (l==null || r==null) return false;
    return l.equals(r);
  }

  /**
   * Little-endian: 0x12345678 is stored as 0x78, 0x56, 0x34, 0x12 at off..off+3.
   */
  public static void putInt(byte[] arr, int off, int value)
  {
    arr[off]   = (byte)value;
    arr[off+1] = (byte)(value >> 8);
    arr[off+2] = (byte)(value >> 16);
    arr[off+3] = (byte)(value >> 24);
  }

  public static void putShort(byte[] arr, int off, int value)
  {
    arr[off]   = (byte)value;
    arr[off+1] = (byte)(value >> 8);
  }

  /**
   * Fills from the right with an unsigned shift, so higher digits are dropped and short values
   * zero-padded, e.g. 255 gives "00ff" for 4 digits and "f" for 1.
   */
  public static String getHexString(long value, int digitCount)
  {
    char[] buf = new char[digitCount];

    for (int i=digitCount-1; i>=0; i--)
    {
      buf[i] = getHexDigit((int)value&15);
      value >>>= 4;
    }

    return new String(buf);
  }

  private static char getHexDigit(int i)
  {
    return (char)(i<10? '0'+i : 'W'+i);
  }

  public static long valueLong(String text, long ifErr)
  {
    try
    {
      return new Long(text);
    } catch (NumberFormatException e)
    {
      return ifErr;
    }
  }

  public static double valueDouble(String text, double ifErr)
  {
    try
    {
      return new Double(text);
    } catch (NumberFormatException e)
    {
      return ifErr;
    }
  }

  public static double parseMoney(String text, double ifErr)
  {
    // When both separators occur, the one that appears first is the grouping mark and becomes
    // spaces; the other is taken as the decimal mark.
    int dotIndex = text.indexOf('.');
    int commaIndex = text.indexOf(',');

    if (dotIndex>=0 && commaIndex>=0)
    {
      if (dotIndex<commaIndex)
      {
        text=text.replace('.',' ');
      } else
      {
        text=text.replace(',',' ');
      }
    }
    // Quotes and spaces are then dropped and a comma becomes the dot, so "1.234,56" and "1,234.56"
    // both give 1234.56, while a lone dot stays decimal.
    text=text.replace('\"',' ');

    text=new StringUtil(text).stringReplace(" ","");
    text=new StringUtil(text).stringReplace(",",".");
    return valueDouble(text, ifErr);
  }

  private static boolean looksLikeYear(int i)
  {
    // Four-digit years, 70..99 and 0 count as years, and makeYear maps 70..99 to 19xx and 0..69 to
    // 20xx; 1..69 stay free to be read as month or day.
    if ((i>=1000 && i<=9999)
        || (i<100 && i>=70)
        || (i==0)
    ) return true;
    return false;
  }

  private static boolean canBeMonth(int i)
  {
    if (i>=1 && i<=12) return true;
    return false;
  }

  private static boolean canBeDay(int i)
  {
    if (i>=1 && i<=31) return true;
    return false;
  }

  private static int makeYear(int i)
  {
    if (i<100)
    {
      if (i>=70) i+=1900; else i+=2000;
    }
    return i;
  }

  public static Date parseDate(String text, String defaultFormat, Date ifErr)
  {
    // Collects each run of digits as a number, any other character acting as a separator; only int
    // overflow makes this parsing fail.
    Array nums = new Array();
    String digits = "";

    try
    {
    for (int i=0; i<text.length(); i++)
    {
      char ch = text.charAt(i);
      if (Character.isDigit(ch))
      {
        digits += ch;
      } else
      {
        if (digits.length()>0)
        {
          nums.add(Integer.parseInt(digits));
          digits = "";
        }
      }
    }
    if (digits.length()>0)
    {
      nums.add(Integer.parseInt(digits));
    }
    } catch (NumberFormatException e)
    {
      return ifErr;
    }
    // Any count other than three returns ifErr without trying defaultFormat.
    if (nums.getSize() != 3)
    {
      return ifErr;
    }

    int first  = nums.getInt(0);
    int second = nums.getInt(1);
    int third  = nums.getInt(2);

    // A trailing year is moved to the front so day-first and month-first input reach the
    // year-first checks below.
    if (looksLikeYear(third))
    {
      int tmp = first;
      first = third;
      third = tmp;
    }

    // Year-month-day wins when both readings fit.
    if (looksLikeYear(first) && canBeMonth(second) && canBeDay(third))
    {
      return new Date(makeYear(first), second, third);
    }

    if (looksLikeYear(first) && canBeDay(second) && canBeMonth(third))
    {
      return new Date(makeYear(first), third, second);
    }

    // Other numbers fall back to Date's own parser with defaultFormat; its exceptions are
    // discarded in favour of ifErr.
    try
    {
      return new Date(text, defaultFormat);
    } catch (Exception e)
    {
    }

    return ifErr;
  }

  public static String makeFullZeroNumber(long num, int len)
  {
    // Spaces from right-justifying become zeros, e.g. 42 with len 5 gives "00042".
    return new StringUtil(new Long(num).toString()).justifyRightToLength(len).replace(' ', '0');
  }

  public static Object valueNumber(String text, Object ifErr)
  {
    Object value = null;

    // Tries long, then BigInteger for integers past long range, then Double: "123" gives a Long,
    // "99999999999999999999" a BigInteger, "1.5" a Double, anything else ifErr.
    try
    {
      value = new Long(text);
    } catch (NumberFormatException e)
    {
      try
      {
        value = new BigInteger(text);
      } catch (NumberFormatException e1)
      {
        try
        {
          value = new Double(text);
        } catch (NumberFormatException e2)
        {
          value = ifErr;
        }
      }
    }
    return value;
  }

  public static int getIntFromHex(String hex)
  {
    // At most two hex digits of either case; longer input gives -1, and a non-hex character makes
    // Integer.parseInt throw NumberFormatException.
    if (hex.length()>2) return -1;

    char[] digits = hex.toUpperCase().toCharArray();
    Array liczby = new Array();
    for (int i=0; i<digits.length; i++)
    {
      int digit;
      if (digits[i]>='A' && digits[i]<='F')
        digit = (int)digits[i]-55;
      else
        digit = Integer.parseInt(""+digits[i]);
      liczby.add(digit);
    }
    if (liczby.getSize()==1) return liczby.getInt(0);
    return liczby.getInt(0)*16+liczby.getInt(1);
  }

  public static void printStackTrace(String msg)
  {
    try
    {
      // Throws and catches an Error only to print the current call stack with msg as its message.
      error(msg);
    } catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  public static Object getObjectInstance(String class_name)
  {
    Object instance = null;

    Class cls = getClassInstance(class_name);
    try
    {
      // Needs an accessible no-argument constructor; failures are printed and rethrown as Error,
      // so null is never returned.
      instance = cls.newInstance();
    } catch (Exception e)
    {
      e.printStackTrace();
      error("Class Creation Error: " + e);
    }
    return instance;
  }

  public static Class getClassInstance(String class_name)
  {
    Class cls = null;

    try
    {
      cls = Class.forName(class_name);
    } catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      error(e);
    }
    return cls;
  }

  public static String trim(String beginString)
  {
    // Strips only spaces, newlines and carriage returns, not tabs; the loops keep one character
    // and the check below turns a lone whitespace character into "", e.g. " \r\n" gives "".
    while (beginString.length() > 1 && (beginString.charAt(0) == ' ' || beginString.charAt(0) == '\n' || beginString.charAt(0) == '\r'))
    {
      beginString = beginString.substring(1);
    }
    if (beginString.length() == 1 && (beginString.charAt(0) == ' ' || beginString.charAt(0) == '\n' || beginString.charAt(0) == '\r'))
    {
      return "";
    }
    int size = beginString.length();
    while (beginString.length() > 1 && (beginString.charAt(size - 1) == ' ' || beginString.charAt(size - 1) == '\n' || beginString.charAt(size - 1) == '\r'))
    {
      beginString = beginString.substring(0, size - 1);
      size--;
    }
    if (beginString.length() == 1 && (beginString.charAt(0) == ' ' || beginString.charAt(0) == '\n' || beginString.charAt(0) == '\r'))
    {
      return "";
    }
    return beginString;
  }


  public static String rightTrim(String beginString)
  {
    int size = beginString.length();
    while (beginString.length() > 1
           && (beginString.charAt(size - 1) == ' '
               || beginString.charAt(size - 1) == '\n'
               || beginString.charAt(size - 1) == '\r'))
    {
      beginString = beginString.substring(0, size - 1);
      size--;
    }
    if (beginString.length() == 1
        && (beginString.charAt(0) == ' '
            || beginString.charAt(0) == '\n'
            || beginString.charAt(0) == '\r'))
    {
      return "";
    }
    return beginString;
  }

  public static Record deepCopyToRecord(ReadOnlyRecord source)
  {
    // Starts from the Record copy constructor, then replaces each FinalRecord or FinalArray field
    // by a recursive copy, so nested final data comes back as Record and Array.
    Record copy = new Record(source);

    // create deep copies of nested arrays and records
    for (int i=0; i<source.getFields().getSize(); i++)
    {
      String name = source.getFields().getString(i);
      Object value = copy.get(name);
      if (value instanceof FinalRecord)
      {
        copy.removeField(name);
        copy.put(name, deepCopyToRecord((FinalRecord)value));
      } else
      if (value instanceof FinalArray)
      {
        copy.removeField(name);
        copy.put(name, deepCopyToArray((FinalArray)value));
      }
    }

    return copy;
  }

  public static ReadOnlyRecord calculateParams(ReadOnlyRecord pars, ReadOnlyRecord defs)
  {
    // Null on either side returns the other argument itself, uncopied.
    if (pars==null) return defs;
    if (defs==null) return pars;

    // Defaults are overlaid by every pars field and nested records merged recursively: defs {a:1,
    // b:{x:1, y:2}} with pars {b:{y:5}} give {a:1, b:{x:1, y:5}}; arrays and other values replace
    // the default.
    Record r = new Record(defs);

    ReadOnlyArray fields = pars.getFields();
    int count =fields.getSize();

    for (int i = 0; i<count; i++)
    {
      String name = fields.getString(i);

      Object val = pars.get(name);

      if (val instanceof FinalRecord)
      {
        val = calculateParams(pars.getRecord(name), defs.getRecord(name));
      }

      r.put(name, val);
    }

    return r.makeFinal();
  }

  public static Array deepCopyToArray(ReadOnlyArray source)
  {
    // Same scheme as deepCopyToRecord, replacing elements in place by index.
    Array copy = new Array(source);

    // create deep copies of nested arrays and records
    for (int i=0; i<copy.getSize(); i++)
    {
      Object value = copy.get(i);
      if (value instanceof FinalRecord)
      {
        copy.put(i, deepCopyToRecord((FinalRecord)value));
      } else
      if (value instanceof FinalArray)
      {
        copy.put(i, deepCopyToArray((FinalArray)value));
      }
    }

    return copy;
  }

}
