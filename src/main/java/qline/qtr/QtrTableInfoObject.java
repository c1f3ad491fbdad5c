/*
 * Holds a table's record count and its TABLE options. The base name is read from the NAME option
 * once, in the constructor, while the auto-increment and import-type options are looked up on each
 * call.
 */
package qline.qtr;

import qline.basics.FinalRecord;

/**
  Information about one table: record count and table options.
*/
public class QtrTableInfoObject {
  private long reccnt;

  private String basename;
  private FinalRecord options;

  public QtrTableInfoObject(long reccnt, FinalRecord options){
    this.reccnt=reccnt;
    this.options=options;
    basename = options.getString(QtrReader.OPTION_CM_TABLE_NAME);
  }
  
  public String getBaseName(){
    return basename;
  }

  public long getRecordCount(){
    return reccnt;
  }
  
  public String getAutoInc(){
    return options.getString(QtrReader.OPTION_CM_TABLE_AUTOINC);
  }
  
  public String getImportType(){
    return options.getString(QtrReader.OPTION_CM_TABLE_IMPORTTYPE);
  }
}
