/*
 * Orders tree elements by their names using String.compareTo, so ordering is case-sensitive and
 * lexicographic.
 */
package qline.qwindows;

import qline.basics.Compare;

public class STreeNodeCompare extends Compare
{
  public int compare(Object n1, Object n2)
    {
      String name1 = ((STreeElement)n1).getName();
      String name2 = ((STreeElement)n2).getName();
      return name1.compareTo(name2);
    } // method
} // class
