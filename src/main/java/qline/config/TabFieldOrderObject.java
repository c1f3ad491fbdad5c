/*
 * Describes a field order. The tokenizer constructor accepts only ABSOLUTE followed by a bracketed
 * identifier list. getAbsoluteArray returns a new copy of the listed fields for ABSOLUTE and
 * otherwise a copy of the array passed in.
 */
package qline.config;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;

public class TabFieldOrderObject
{
  public static final String TYPE_ABSOLUTE   = "ABSOLUTE";

  private FinalArray fields;
  private String     type;
  
  public TabFieldOrderObject(String type, FinalArray fields)
  {
    this.type   = type;
    this.fields = fields;
  }
  
  public TabFieldOrderObject(Tokenizer leks)
  {
    type = leks.testIdent();
    if(!type.equals(TYPE_ABSOLUTE))
      leks.syntaxError("Unknown Field Order Operator:"+type);
    Array arr = new Array();
    leks.test(18);
    while(leks.getType() != 19)
      arr.add(leks.testIdent());
    leks.test();
    fields = arr.makeFinal();
  }
  
  public String getType()
  {
    return type;
  }

  public FinalArray getFields()
  {
    return fields;
  }

  /**
   * The result is a fresh Array in both cases, so callers may change it.
   */
  public Array getAbsoluteArray(ReadOnlyArray arr)
  {
    if(type.equals(TYPE_ABSOLUTE))
      return new Array(fields);
    return new Array(arr);
  }
}
