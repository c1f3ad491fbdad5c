/*
 * Maps characters to integer priorities: the constructor copies both arrays, sorts the pairs by
 * character and hashes them, and getCharPos finds a character's priority by binary search,
 * returning NOTASSIGNED when it is absent. Tables built from the same pairs of distinct characters
 * compare equal whatever the input order.
 */
package qline.basics;

/** This utility constructs character tables. */
public final class CharTable
{
  public static final int WHITECHAR=-2;
  public static final int ENDOFSTRINGCHAR=-1;
  public static final int NOTASSIGNED = Integer.MAX_VALUE;

  int[] pri;
  char[] chr;
  int hash=0;

  public CharTable(char[] chars, int[] priority)
  {
    if (chars.length!=priority.length) throw new IllegalArgumentException();

    int c=chars.length;
    chr=new char[c];
    pri=new int[c];
    System.arraycopy(chars,   0, chr, 0, c);
    System.arraycopy(priority,0, pri, 0, c);

    // sort
    if (c>1) qsort(0, c-1);

    for (int i=0; i<chr.length; i++)
    {
      hash=(hash*29+chr[i])*41+pri[i];
    }
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof CharTable)) return false;

    CharTable t = (CharTable)o;
    if (chr.length!=t.chr.length) return false;
    for (int i=0; i<chr.length; i++)
    {
      if (chr[i]!=t.chr[i]) return false;
      if (pri[i]!=t.pri[i]) return false;
    }
    return true;
  }

  public int hashCode()
  {
    return hash;
  }

  /**
   * Quicksort on chr that swaps pri alongside, keeping each priority with its character.
   */
  void qsort(int l, int r)
  {
    int i = l, j = r;
    char x = chr[(l+r)>>1];
    do
    {
      while (chr[i]<x)
      {
        i=i+1;
      }
      while (x<chr[j])
      {
        j=j-1;
      }
      if (i<=j)
      {
        char c = chr[i];
        chr[i] = chr[j];
        chr[j] = c;

        int y = pri[i];
        pri[i] = pri[j];
        pri[j] = y;

        i=i+1;
        j=j-1;
      }
    } while (i<=j);
    if (l < j) qsort(l, j);
    if (i < r) qsort(i, r);
  }

  int getCharPos(char c)
  {
    int l=0,
        r=chr.length-1,
        m;
    // Lower-bound search: l ends at the first index whose char is not below c; an empty table
    // leaves l>r and yields NOTASSIGNED.
    while (l<r)
    {
      m=(l+r)>>1;
      if (c>chr[m])
      {
        l=m+1;
      } else
      {
        r=m;
      }
    }
    if (l>r || chr[l]!=c) return Integer.MAX_VALUE;
    return pri[l];
  }
}
