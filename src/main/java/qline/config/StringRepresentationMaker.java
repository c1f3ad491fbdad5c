/*
 * Turns a field value into display text: the field's MASK column, or its default, is looked up on
 * the table definition, and the formatting itself is delegated to that TabDefinitionBlock.
 */
package qline.config;

import qline.basics.ReadOnlyRecord;

public class StringRepresentationMaker
{
  protected TabDefinitionBlock tabdef;
  public StringRepresentationMaker(TabDefinitionBlock tabdef)
  {
    this.tabdef = tabdef;
  }
  
  public String getStringRepresentation(Object value, String fieldId)
  {
    // getTableLine is called for the id as given; the column is cast to the mask type.
    ConfigTableFieldMASK ctfm = (ConfigTableFieldMASK)tabdef.getTableLine(fieldId).getColumnOrDefault("MASK");
    return getStringRepresentation(value, ctfm);
  }

  public String getStringRepresentation(Object value, String fieldId, ReadOnlyRecord rec)
  {
    ConfigTableFieldMASK ctfm = (ConfigTableFieldMASK)tabdef.getTableLine(fieldId).getColumnOrDefault("MASK");
    return getStringRepresentation(value, ctfm, rec);
  }

  public String getStringRepresentation(Object val, ConfigTableFieldMASK ctfm)
  {
     return getStringRepresentation(val, ctfm, null);
  }
  
  public String getStringRepresentation(Object val, ConfigTableFieldMASK ctfm, ReadOnlyRecord rec)
  {
     return tabdef.getStringRepresentation(val, ctfm);
  }
  
  /**
   * Replaces the table definition used by every later lookup.
   */
  public void setTabDefinitionBlock(TabDefinitionBlock tabdef)
  {
     this.tabdef = tabdef;
  }
}
