package qline.qtenberg.plugin;

import qline.basics.Basic;
import qline.basics.Record;
import qline.qtenberg.QtPlugDefValueClient;
import qline.qtenberg.QtPlugin;

/**
 *   Plugin for setting default value of element the attribute.<br>
 *   Use <b>param</b> (String) for get parameter and <b>value</b> for set parameter  <br>           
 *   Standard defaults:<br><br>
 *   
 *   extends: QtPlug<br>
 *   classes: DEF_VALUE_CLIENT
 */


public class QtPlugDefValue extends QtPlugin implements QtPlugDefValueClient 
{
   
   public static String FIELD_PARAM="param";
   public static String FIELD_VALUE="value";
   
   /**
    * Writes init field "value" into r under the name held in init field "param". r is modified in
    * place and returned.
    */
   public Record modifyDefValue(Record r)
   {     
      String fieldname=initRecord.getString(FIELD_PARAM);
      Object val=null;
      // Presence of the field is tested, not its content, so a stored null is still put.
      if (initRecord.getFields().find(FIELD_VALUE)!=-1)
      {
         val=initRecord.get(FIELD_VALUE);
      }
      else
      {
         Basic.error("QtPlugDefValue: improper use - no field '"+FIELD_VALUE+"'");
      }
      r.put(fieldname,val);
      return r;
   }
   
}
