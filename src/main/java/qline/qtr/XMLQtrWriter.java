/*
 * Turns QTR command objects into XML elements written through an XMLCreator that wraps the given
 * Writer. writeCommand picks the output by command id. Record, head and function commands each
 * write a whole element with its child elements. File and table commands open an element and leave
 * it open for a later command to close, so callers must send commands in properly nested order.
 * close() must be called once at the end to finish the creator.
 */
package qline.qtr;

import qline.basics.Basic;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldTYPE;
import qline.io.Writer;
import qline.xml.XMLCreator;

public class XMLQtrWriter extends QtrWriter
{
  private static final String STR_FIELD="FIELD";
  private static final String STR_FIELDDEF="FIELDDEF";
  private static final String STR_NAME="NAME";
  private static final String STR_TYPE="TYPE";
  private static final String STR_ARG="ARG";

  private XMLCreator xml;

  public XMLQtrWriter(Writer writer)
  {
    xml=new XMLCreator(writer);
  }

  public void close()
  {
    xml.close();
  }

  public void setQtrCommandBuilder(QtrCommandOutputBuilder bld)
  {
  }

  public void writeCommand(QtrCommandData cmd)
  {
    // Commands COMMAND_EOF and COMMAND_CONVERSION write nothing in XML form.
    if (cmd.getCommandId()==QtrReader.COMMAND_EOF)
      return;
    if (cmd.getCommandId()==QtrReader.COMMAND_REC)
    {
      xml.openTag("REC",null);
      // Each field of the record becomes one FIELD element, in the order getFields returns them:
      // the field name is its NAME attribute and the field's value is its text.
      ReadOnlyRecord r=((RecQtrBodyData)(cmd.getBodyData())).getRecord();
      ReadOnlyArray fn=r.getFields();
      for (int i=0;i<fn.getSize();i++)
      {
        xml.tagWithValueOneLine(STR_FIELD,Record.createOneElementRecord(STR_NAME,fn.getString(i)),r.get(fn.getString(i)));
      }
      xml.closeTag();
      return;
    }
    if (cmd.getCommandId()==QtrReader.COMMAND_HEAD)
    {
      // The command options become HEAD attributes. Every field definition becomes an empty
      // FIELDDEF element whose TYPE is the type at index i turned into text. Names and types are
      // read at the same index, so both must hold at least getFieldCount entries.
      xml.openTag("HEAD",cmd.getOptions());
      HeadQtrBodyData data=(HeadQtrBodyData)(cmd.getBodyData());
      for (int i=0;i<data.getFieldCount();i++)
      {
        Record params=new Record();
        params.put(STR_NAME,data.getNames().getString(i));
        params.put(STR_TYPE,ConfigTableFieldTYPE.getStrType(data.getTypes().get(i)));
        xml.tagNoValue(STR_FIELDDEF,params);
      }
      xml.closeTag();
      return;
    }
    // Ids COMMAND_END_FILE and COMMAND_END_TABLE emit only a closing tag, so each must follow an id COMMAND_FILE or COMMAND_TABLE command whose tag is
    // still open.
    if (cmd.getCommandId()==QtrReader.COMMAND_CONVERSION)
    {
      return;
    } else if (cmd.getCommandId()==QtrReader.COMMAND_END_FILE)
    {
      xml.closeTag();
    } else if (cmd.getCommandId()==QtrReader.COMMAND_END_TABLE)
    {
      xml.closeTag();
    } else if (cmd.getCommandId()==QtrReader.COMMAND_FILE)
    {
      xml.openTag("FILE_START",cmd.getOptions());
    } else if (cmd.getCommandId()==QtrReader.COMMAND_FUNC)
    {
      // Only the NAME option becomes a FUNC attribute. Each entry of the ARGUMENTS record becomes
      // an ARG element named after the argument, with its value as text.
      xml.openTag("FUNC",Record.createOneElementRecord(STR_NAME,cmd.getOptions().getString(STR_NAME)));
      ReadOnlyRecord args=cmd.getOptions().getRecord("ARGUMENTS");
      ReadOnlyArray names=args.getFields();
      for (int i=0;i<names.getSize();i++)
      {
        xml.tagWithValueOneLine(STR_ARG,Record.createOneElementRecord(STR_NAME,names.getString(i)),args.get(names.getString(i)));
      }
      xml.closeTag();
    } else if (cmd.getCommandId()==QtrReader.COMMAND_TABLE)
    {
      // NARROW holds a record rather than a plain value, so it is taken out of the attributes and
      // written as a nested NARROW element after TABLE_START opens. TABLE_START itself is left
      // open.
      Record options=new Record(cmd.getOptions());
      ReadOnlyRecord narrow=options.getRecord("NARROW");
      options.removeField("NARROW");
      xml.openTag("TABLE_START",options);
      if (narrow!=null)
      {
        xml.openTag("NARROW",null);
        xml.writeObject(narrow);
        xml.closeTag();
      }
    } else
    Basic.error("Unknown QTR command: "+cmd);
  }
}
