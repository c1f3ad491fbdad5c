/*
 * Times each overridden Table call by reading Time.getCurrent before and after delegating to the
 * wrapped table. It then prints one line per call to standard output with the table label, the
 * operation name and the elapsed difference. Start and end live in shared fields that log reads,
 * so each method sets both before logging. Calls not overridden here pass through without timing.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.StringUtil;
import qline.basics.Time;

/**
Table wrapping given Table and logging the duration of its calls
*/

public class TimeLoggingTable extends FastTunnelTable{
  /**
   * The label is padded to 21 characters so the log columns line up; the one-argument constructor
   * passes an empty name, which gives a blank column.
   */
  private String mainTableName;
  private long beg,end;

  public TimeLoggingTable(Table t,String mainTableName){
    super(t);
    this.mainTableName=new StringUtil(mainTableName).justifyLeftToLength(21);
  }

  public TimeLoggingTable(Table t){
    this(t,"");
  }

  /**
   * Operation is padded to 20 and duration right-aligned in 5; for example, beg 1000 and end 1012
   * print the label, the padded operation, then "   12".
   */
  private void log(String operation){
    String duration=String.valueOf(end-beg);
    duration=new StringUtil(duration).justifyRightToLength(5);
    operation=new StringUtil(operation).justifyLeftToLength(20);
    System.out.println(mainTableName+" "+operation+" "+duration);
  }

  public Record newRecord(){
    beg=Time.getCurrent().toLong();
    Record retVal=super.newRecord();
    end=Time.getCurrent().toLong();
    // The end stamp is taken before log is called, so printing time is not part of the measured
    // duration.
    log("newRecord");
    return retVal;
  }

  public boolean isBof(){
    beg=Time.getCurrent().toLong();
    boolean retVal=super.isBof();
    end=Time.getCurrent().toLong();
    log("isBof");
    return retVal;
  }

  public boolean isEof(){
    beg=Time.getCurrent().toLong();
    boolean retVal=super.isEof();
    end=Time.getCurrent().toLong();
    log("isEof");
    return retVal;
  }

  public FinalRecord get(){
    beg=Time.getCurrent().toLong();
    FinalRecord retVal=super.get();
    end=Time.getCurrent().toLong();
    log("get");
    return retVal;
  }

  public void modify(ReadOnlyRecord r){
    beg=Time.getCurrent().toLong();
    super.modify(r);
    end=Time.getCurrent().toLong();
    log("modify");
  }
   public void add(ReadOnlyRecord r){
    beg=Time.getCurrent().toLong();
    super.add(r);
    end=Time.getCurrent().toLong();
    log("add");
   }
  public int moveBy(int count){
    beg=Time.getCurrent().toLong();
    int retVal=super.moveBy(count);
    end=Time.getCurrent().toLong();
    // The count is part of the operation text, and the padding makes "moveBy      (" as wide as
    // "getDownBlock(" so the counts line up.
    log("moveBy      ("+count+")");
    return retVal;
  }
  public void delete(){
    beg=Time.getCurrent().toLong();
    super.delete();
    end=Time.getCurrent().toLong();
    log("delete");
  }
  public void search(ReadOnlyRecord record,int length,boolean first){
    beg=Time.getCurrent().toLong();
    super.search(record,length,first);
    end=Time.getCurrent().toLong();
    log("search");
  }
  public void setOrder(ReadOnlyArray fields){
    beg=Time.getCurrent().toLong();
    super.setOrder(fields);
    end=Time.getCurrent().toLong();
    log("setOrder");
  }
  public void setBof(){
    beg=Time.getCurrent().toLong();
    super.setBof();
    end=Time.getCurrent().toLong();
    log("setBof");
  }
  public void setEof(){
    beg=Time.getCurrent().toLong();
    super.setEof();
    end=Time.getCurrent().toLong();
    log("setEof");
  }
  public void dispose(){
    beg=Time.getCurrent().toLong();
    super.dispose();
    end=Time.getCurrent().toLong();
    log("dispose");
  }

  public Array getUpBlock(int count){
    beg=Time.getCurrent().toLong();
    Array retVal=super.getUpBlock(count);
    end=Time.getCurrent().toLong();
    log("getUpBlock  ("+count+")");
    return retVal;
  }

  public Array getDownBlock(int count){
    beg=Time.getCurrent().toLong();
    Array retVal=super.getDownBlock(count);
    end=Time.getCurrent().toLong();
    log("getDownBlock("+count+")");
    return retVal;
  }
  /**
   * The two deleteBlock overloads are told apart in the log by their "(arr)" and "(edges)"
   * suffixes.
   */
  public void deleteBlock(ReadOnlyArray arr,int searchLength){
    beg=Time.getCurrent().toLong();
    super.deleteBlock(arr,searchLength);
    end=Time.getCurrent().toLong();
    log("deleteBlock (arr)");
  }
  public void addBlock(ReadOnlyArray arr){
    beg=Time.getCurrent().toLong();
    super.addBlock(arr);
    end=Time.getCurrent().toLong();
    log("addBlock    (arr)");
  }
  public void deletePrefix(ReadOnlyRecord rec,int searchLength){
    beg=Time.getCurrent().toLong();
    super.deletePrefix(rec,searchLength);
    end=Time.getCurrent().toLong();
    log("deletePrefix(prefix)");
  }
  public ReadOnlyArray getPrefix(ReadOnlyRecord rec,int searchLength){
    beg=Time.getCurrent().toLong();
    ReadOnlyArray retVal=super.getPrefix(rec,searchLength);
    end=Time.getCurrent().toLong();
    log("getPrefix   (prefix)");
    return retVal;
  }
  public ReadOnlyArray getBlock(ReadOnlyRecord from,ReadOnlyRecord to,int searchLength){
    beg=Time.getCurrent().toLong();
    ReadOnlyArray retVal=super.getBlock(from,to,searchLength);
    end=Time.getCurrent().toLong();
    log("getBlock    (edges)");
    return retVal;
  }
  public void deleteBlock(ReadOnlyRecord from,ReadOnlyRecord to,int searchLength){
    beg=Time.getCurrent().toLong();
    super.deleteBlock(from,to,searchLength);
    end=Time.getCurrent().toLong();
    log("deleteBlock (edges)");
  }

  public long getRecordCount(){
    beg=Time.getCurrent().toLong();
    long retVal=super.getRecordCount();
    end=Time.getCurrent().toLong();
    log("getRecordCount");
    return retVal;
  }

}
