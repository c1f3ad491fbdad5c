/*
 * Gathers the value under one column name from each record of an array into a new finalized array.
 */
package qline.basics;

/**
 * Class contains static helper functions.
 */
public class BasicUtils
{
  public static FinalArray getRecordArrayColumn(ReadOnlyArray array, String column)
  {
    Array arr = new Array();
    for (int i = 0; i < array.getSize(); i++)
    {
      FinalRecord r = array.getFinalRecord(i);
      arr.add(r.get(column));
    }
    return arr.makeFinal();
  }
}
