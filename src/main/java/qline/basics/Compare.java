package qline.basics;

/**
 * This class is used to compare data for sorting purposes,
 * but it is also used to classify elements and to find certain elements.
 */
public abstract class Compare
{
  /** Compare two objects of class T1 and T2. If class T2 is not the same as
   * or subclass of class T1, compare(T1 obj1, T2 obj2) may not work properly.
   * @param l left object
   * @param r right object
   * @return positive integer if l>r, 0 if l==r or negative integer if l<r
   */
  abstract public int compare(Object l, Object r);
//-------------------------------------------------------------------------------------------------

  /** General utility for comparing objects. */
  public static int compNull(Object l, Object r)
  {
    // Only orders nulls, null first; two non-null values give 0, so callers must compare them
    // further.
    if (l==null)
    {
      return r==null?  0 : -1;
    } else
    {
      return r==null?  1 :  0;
    }
  }

// ------------------------------------------------------------------------------------------------

  /**
   * General utility for testing objects. It uses  equals  so it may be
   * slower than compNull.
   */
  public static boolean isEqual(Object l, Object r)
  {
    if (l==r) return true;
    if (l==null || r==null) return false;
    return l.equals(r);
  }

  public static int compInt(int l, int r)
  {
    // Uses comparisons rather than l-r, which could overflow.
    return l==r? 0 : (l<r? -1 : 1);
  }

  public static int compDouble(double l, double r)
  {
    // A NaN on either side gives 1, since both == and < are false.
    return l==r? 0 : (l<r? -1 : 1);
  }

  public static int compLong(long l, long r)
  {
    return l==r? 0 : (l<r? -1 : 1);
  }
}
