package qline.database;

import qline.basics.Compare;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.sql.statement.SQLQuery;

// Table delegating all calls to its child table
public class TunnelTable extends Table{
	  /**
	   * Null after dispose or invalidate. Delegating calls then throw NullPointerException.
	   */
	  protected Table t;

	  public TunnelTable(Table t){
	  this.t=t;
	  }

  // Create new record suitable for adding into table. Not added yet.
  public Record newRecord(){
  return t.newRecord();
  }

  public boolean isBof(){
  return t.isBof();
  }

  public boolean isEof(){
  return t.isEof();
  }

  public FinalRecord get(){
  return t.get();
  }

  // replaces complete tuple with given
  public void modify(ReadOnlyRecord r){
  t.modify(r);
  }

  public void add(ReadOnlyRecord r){
  t.add(r);
  }

  public int moveBy(int count){
  return t.moveBy(count);
  }


  public void delete(){
  t.delete();
  }

  public void search(ReadOnlyRecord record,int length,boolean first){
  t.search(record,length,first);
  }

  public void setOrder(ReadOnlyArray fields){
  t.setOrder(fields);
  }

  public ReadOnlyArray getOrder(){
  return t.getOrder();
  }

  public void setBof(){
  t.setBof();
  }

  public void setEof(){
  t.setEof();
  }


  // Compare order part of two records (length elements starting).
  public int compare(ReadOnlyRecord l,ReadOnlyRecord r,int length){
  return t.compare(l,r,length);
  }

  public Transaction getTransaction(){
  return t.getTransaction();
  }

       public void dispose(){
       // Repeated dispose is harmless: the child is disposed once and then dropped.
       if(hasChild()){
          t.dispose();
          removeChild();
       }
       }

    public void invalidate(){
      // Drops the child without disposing it.
      removeChild();
       }

  // Returns true if table does not contain current record.
      public boolean isNull(){
      return t.isNull();
      }


	public Compare getRecordCompare(){
	    return t.getRecordCompare();
	}

  public String toTableStreamString(){
         // Builds the chain of wrappers down to the innermost table.
         return this+"<-"+t.toTableStreamString();
         }

	  // method for returning SQLQuery of the child table
	  public SQLQuery getQuery(){
          return t.getQuery();
	  }

	  // method for setting SQLQuery of the child table
	  public void setQuery(SQLQuery sqlQuery){
          t.setQuery(sqlQuery);
	  }

	  // checks if table assigned to this table
	  public boolean hasChild(){
          if(t!=null) return true;
          return false;
	  }

	  // returns child table
	  public Table getChild(){
          return t;
	  }

	  // removes child table
	  public void removeChild(){
          t=null;
	  }

}
