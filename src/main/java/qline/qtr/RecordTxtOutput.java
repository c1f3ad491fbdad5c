/*
 * Writes the records of one base as text lines. A BASE line and a HEAD line of types and field
 * names are written at construction, then one REC line per record, then an END line with the
 * count. Field types come either from the application's table definitions or from a supplied
 * record that maps field names to type ids. Call writeEnding last, because it releases the writer.
 */
package qline.qtr;

import qline.application.Application;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldTYPE;
import qline.config.TabDefinitionBlock;
import qline.config.Tokenizer;
import qline.database.Table;
import qline.io.Writer;

/**
  Exports records into Qline record TXT files
  <BR>
  BASE:base_name
  <BR>
  HEAD count: type field1 type field2 ...
  <BR>
  REC: value1 value2 value3 ...
  <BR>
  END base_name:number of records
*/
public class RecordTxtOutput {
  private Writer writer;
  ReadOnlyRecord typesRec;
  private ReadOnlyArray fields;
  private long recCount;
  private String baseId;
  
  private String option;
  
  public RecordTxtOutput(Writer wri, String baseId){
    this(wri,baseId,null);
  }

  /**
    @param option is some indication of specific format of TXT output
  */
  public RecordTxtOutput(Writer wri, String baseId, String option){
    this.writer=wri;
    this.option=option;
    TabDefinitionBlock tabdef = 
      Application.app.getConfigHolder().getTabHolder().getTabDefinitionBlock(baseId);
    if (tabdef==null) Basic.error("Unknown Basename:"+baseId);
    this.fields=tabdef.getAllTableFields();
    Record r = new Record();
    // typesRec maps each field name to the type id taken from its TYPE column.
    for (int i=0; i<fields.getSize(); i++){
      String fname = fields.getString(i);
      ConfigTableFieldTYPE type = (ConfigTableFieldTYPE)tabdef.getTableLine(fname).getColumnOrDefault("TYPE");
      r.put(fname,type.getType());
    }
    typesRec = r;

    this.baseId=baseId;
    writeHeader();
  }

  public void exportTable(Table t){
    // Walks the table from its first record until there is no current record.
    t.setFirst();
    while (t.isCurrent()){
      writeRecord(t.get());
      t.next();
    }
  }

  /**
   * This constructor takes the fields and types directly and leaves option null, so the BASE line
   * has no OPTION part.
   */
  public RecordTxtOutput(String baseId, Writer wri, ReadOnlyArray fields, ReadOnlyRecord typesRec){
    this.writer=wri;
    this.typesRec=typesRec;
    this.fields=fields;
    this.baseId=baseId;

    writeHeader();
  }

  private void writeln(){
    writer.writeString("\r\n");
  }

  private void writeHeader(){
    String text = "BASE:"+baseId;
    //write OPTION if given
    if (option!=null) text=text+" OPTION "+option;
    text = text + " GENER_DATE:"+Tokenizer.toQuotedString(Date.getCurrent().toString());
    writer.writeString(text);
    writeln();
    // For two fields A and B the HEAD line reads HEAD 2: followed by type A type B, with a
    // trailing space after each token.
    writer.writeString("HEAD "+fields.getSize()+":");
    for (int i=0; i<fields.getSize(); i++){
      int type = typesRec.getInt(fields.getString(i));
      writer.writeString(ConfigTableFieldTYPE.getStrType(type)+" ");
      writer.writeString(fields.getString(i)+" ");
    }
    writeln();
    // Resetting the count here makes the END line report only the records written after this
    // header.
    recCount = 0;
  }

  public void writeEnding(){
    writer.writeString("END "+baseId+":"+recCount+" records .");
    writeln();

    dispose();
  }

  public void writeRecord(ReadOnlyRecord rec){
    writer.writeString("REC:");

    for (int i=0; i<fields.getSize(); i++){
      Object obj = rec.get(fields.getString(i));
      if (obj==null){
        writer.writeString("null");
      }else{
        // Only string-typed fields are quoted. Other values are written with toString, and a null
        // value as the bare word null.
        if (typesRec.getInt(fields.getString(i))==ConfigTableFieldTYPE.TYPE_STRING){
          writer.writeString(Tokenizer.toQuotedString(obj.toString()));
        }else{
          writer.writeString(obj.toString());
        }
      }  
      writer.writeString(" ");
    }
    writeln();
    recCount++;
  }

  public void dispose(){
    writer=null;
  }
}
