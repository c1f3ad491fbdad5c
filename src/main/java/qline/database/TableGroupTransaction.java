/*
 * Routes table opening through a wrapped transaction, tracks each table it returns, and disposes
 * those tables before the wrapped transaction is accepted or refused. Sub-transactions opened here
 * are wrapped the same way. Dispose sets the wrapped transaction to null, and isDisposed reports
 * exactly that.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.sql.statement.SQLQuery;

/*
  Keeps list of tables opened in this transaction, wrapped in DisposeCheckTable,
  and disposes them when the transaction is accepted, refused or disposed.
*/

public class TableGroupTransaction extends Transaction{
	     private Transaction tr;
	     private Array tables;
	     private String message=null;

             public TableGroupTransaction(Transaction tr){
             this.tr=tr;
             tables=new Array();
             }

             public Transaction _openTransaction(){
             return new TableGroupTransaction(tr.openTransaction());
             }

              public void _acceptTransaction(){
                try{
                disposeTables();
                if(tr!=null) tr.acceptTransaction();
                }catch(BaseAbortException e){
                dispose();
                throw e;
                }
              }

              public void _refuseTransaction(){
              disposeTables();
              tr.refuseTransaction();
              dispose();
              }

              public void _dispose(){
              disposeTables();
              if(tr!=null){
              tr.dispose();
              tr=null;
              }
              }

              public Table _openTable(String tableName,ReadOnlyArray orderFields,
                                                               ReadOnlyArray lookups,ReadOnlyArray fields){
              // The inherited openTable has already resolved lookups, the table id and updater
              // wrapping, so this calls tr._openTable to avoid applying them twice.
              Table t=new DisposeCheckTable(tr._openTable(tableName,orderFields,lookups,fields));
              tables.add(t);
              return t;
              }

              public Table openTable(SQLQuery q){
              Table t=new DisposeCheckTable(tr.openTable(q));
              tables.add(t);
              return t;
              }

              public BaseNode getBaseNode(){
              return tr.getBaseNode();
              }

             public void disposeTables(){
             for(int i=0;i<tables.getSize();i++) ((Table)tables.get(i)).dispose();
             // A fresh list means a second call disposes nothing again.
             tables=new Array();
             }

	     public String getMessage(){
	     return message;
	     }

	     public void setMessage(String msg){
	     message=msg;
	     }

	     public boolean isDisposed(){
	     if(tr==null) return true;
	     else return false;
	     }
}
