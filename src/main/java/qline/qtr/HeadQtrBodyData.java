/*
 * Body of a HEAD command: field names with a parallel list of type codes, where names[i] has type
 * types[i].
 */
package qline.qtr;

import qline.basics.FinalArray;
import qline.basics.IntArray;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableFieldTYPE;
import qline.io.Writer;

public class HeadQtrBodyData extends QtrBodyData
{
  private FinalArray names;
  private IntArray types;

  public HeadQtrBodyData(FinalArray names, IntArray types)
  {
    this.names = names;
    this.types = types;
  }

  public FinalArray getNames()
  {
    return names;
  }

  public IntArray getTypes()
  {
    return types;
  }

  /**
   * Counts only names, so types is assumed to have the same length.
   */
  public int getFieldCount()
  {
    return names.getSize();
  }

  /**
   * Writes "{" followed by "typeName fieldName" pairs separated by spaces, then "}"; with no
   * fields it writes "{}".
   */
  public void write(Writer wri, QtrCommandData command, ReadOnlyArray commandStack)
  {
    wri.write('{');

    for(int i=0; i<names.getSize(); i++)
    {
      if(i > 0) wri.write(' ');
      int type = types.get(i);
      wri.writeString(ConfigTableFieldTYPE.getStrType(type)+" ");
      wri.writeString(names.getString(i));
    }

    wri.write('}');
  }
}
