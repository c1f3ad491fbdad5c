/*
 * Collects schema-change commands per table and writes them as one VER_<verno> block, in the
 * TABLE/command text syntax that ConversionQtrBodyData parses. Each add* method appends one
 * command line to the table's list, creating the list on first use. writeFile then prints the
 * comments followed by every table's commands.
 */
package qline.qtr;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyArray;
import qline.basics.Record;
import qline.config.Config;
import qline.config.ConfigTableFieldTYPE;
import qline.io.CharToByteConverter;
import qline.io.Writer;

public class DataVersionsWriter
{
  private long verno;
  private Record tables;
  private Array comments;

  public DataVersionsWriter(long verno)
  {
    this.verno = verno;
    tables = new Record();
    comments = new Array();
  }

  /**
   * Get-or-create: returns the table's existing command list, or registers a new empty one.
   */
  private Array createTable(String tableId)
  {
    if(tables.get(tableId) != null)
    {
      return (Array)tables.getArray(tableId);
    }
    else
    {
      Array arr = new Array();
      tables.put(tableId, arr);
      return arr;
    }
  }

  public void addRemoveField(String table, String fieldId)
  {
    Array commands = createTable(table);

    commands.add("REM "+fieldId+";");
  }

  public void addTypeChange(String table, String fieldId, int type)
  {
    Array commands = createTable(table);

    commands.add("TPE "+fieldId+" "+ConfigTableFieldTYPE.getStrType(type)+";"); 
  }

  public void addAddField(String table, String fieldId, int type)
  {
    Array commands = createTable(table);

    commands.add("ADD "+fieldId+" "+ConfigTableFieldTYPE.getStrType(type)+";"); 
  }

  public void addLenChange(String table, String fieldId, long len)
  {
    Array commands = createTable(table);

    commands.add("LEN "+fieldId+" "+len+";");
  }

  public void addRenameTable(String table, String newname)
  {
    Array commands = createTable(table);

    // Inserted at index 0 instead of appended, so the table command precedes the field commands
    // already collected for the table. A later rename or remove is inserted ahead of an earlier
    // one.
    commands.insert(0,"CHGTAB "+newname+";");
  }

  public void addRemoveTable(String table)
  {
    Array commands = createTable(table);

    commands.insert(0,"REMTAB;");
  }


  public void addComment(String s)
  {
    comments.add(s);
  }

  public void writeFile(String filename)
  {
    Writer wri = Config.openWriter(filename, CharToByteConverter.DEFAULT);

    wri.writeln("   VER_"+verno+" =");
    wri.writeln("   {");

    for(int i=0;i<comments.getSize();i++)
    {
      // Each comment is written as a // line inside the version block, ahead of the tables.
      wri.writeln("        //"+ comments.getString(i));
    }

    FinalArray tablenames = tables.getFields();

    for(int i=0; i < tablenames.getSize(); i++)
    {
      String table = tablenames.getString(i);

      wri.writeln("        TABLE "+table);
      wri.writeln("        {");

      // The lookup here only finds existing lists, because every name in tablenames was already
      // created.
      ReadOnlyArray commands = createTable(table);

      for(int j=0;j<commands.getSize();j++)
      {
        wri.writeln("             "+commands.getString(j));
      }

      wri.writeln("        }");
    }

    wri.writeln("   }");

    wri.close();
  }
}
