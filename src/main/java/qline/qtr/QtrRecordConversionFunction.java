/*
 * Base class for record conversions: a subclass gets the table name, the source record, its field
 * names and types, and a process communicator, all kept in protected fields, and returns the
 * converted record from convert().
 */
package qline.qtr;

import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyIntArray;

public abstract class QtrRecordConversionFunction {

  protected String tableName;
  protected FinalRecord record;
  protected ReadOnlyArray fields;
  protected ReadOnlyIntArray types;
  protected ProcessCommunicator pcom;



  public QtrRecordConversionFunction(String tableName, FinalRecord record, 
    ReadOnlyArray fields, ReadOnlyIntArray types, ProcessCommunicator pcom){
    this.tableName=tableName;
    this.record=record;
    this.fields=fields;
    this.types=types;
    this.pcom=pcom;
  }
  
  public abstract FinalRecord convert();
}
