/*
 * Wraps a SepRawTransaction for one SepNode's client and performs every raw-transaction step
 * (creation, accept, refuse, dispose, opening a table) while holding the client's lock, so
 * transactions that share a client never interleave on it. Nested transactions come from
 * _openTransaction, which hands this transaction's raw transaction to the child as its parent.
 * Accepting, refusing or disposing sets the raw transaction to null, and isDisposed, finalize and
 * toString treat that null as the finished state. The tables record is read by invalidate as a map
 * from table name to an array of SepTable.
 */
package qline.sep;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BaseTabDefBlock;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;

public class SepTransaction extends Transaction
   {
   private SepNode sepNode;
   private SepClient client;
   private SepRawTransaction sepRawTransaction;
   private Record tables;
   
   public SepTransaction(SepNode sepNode, SepTransaction parent)
      {
      this.sepNode = sepNode;
      this.client = sepNode.getSepClient();
      this.tables = new Record();
      synchronized (client.getLock()) 
         {
         // The child is built on the parent's current raw transaction, which is already null once
         // the parent has been accepted, refused or disposed.
         this.sepRawTransaction = new SepRawTransaction(client,parent.getSepRawTransaction());
         }
      }
   
   public SepTransaction(SepNode sepNode)
      {
      this.sepNode = sepNode;
      this.client = sepNode.getSepClient();
      this.tables = new Record();
      synchronized(client.getLock())
         {
         this.sepRawTransaction = new SepRawTransaction(client);
         }
      }
   
   public Transaction _openTransaction()
      {
      return new SepTransaction(getSepNode(), this);   
      }
   
   public BaseNode getBaseNode() { return sepNode; }
   
   public SepNode getSepNode()
      {
      return sepNode;
      }
   
   public SepClient getSepClient()
      {
      return client;
      }
   
   public void _acceptTransaction()
      {
      synchronized (client.getLock()) 
         {
         sepRawTransaction.acceptTransaction();
         // Accept and refuse can each run only once, because the reference they use is null
         // afterwards.
         sepRawTransaction = null;
         }
      }
   
   public void _refuseTransaction()
      {
      synchronized(client.getLock())
         {
         sepRawTransaction.refuseTransaction();
         sepRawTransaction = null;
         }
      }
   
   public void _dispose()
      {
      synchronized(client.getLock())
         {
      	// Dispose works whether or not the transaction is finished: an open one is refused first,
      	// so it can safely follow accept or refuse.
      	if (sepRawTransaction != null) sepRawTransaction.refuseTransaction();
         sepRawTransaction = null;
         }
      }
   
   SepRawTransaction getSepRawTransaction()
      {
      return sepRawTransaction;
      }
   
   
   public Table _openTable(String tableName, ReadOnlyArray orderFields, ReadOnlyArray lookups, ReadOnlyArray fields)
      {
      synchronized(client.getLock())
            {
            BaseTabDefBlock basetab = Application.app.getConfigHolder().
               getBaseTableHolder().getTableBlock(tableName);
            // Only base tables known to the configuration can be opened; the name is then replaced
            // by the block's table id, and that id is what SepTable receives.
            if (basetab == null) throw new Error("Unknown base table: "+tableName);
            tableName = basetab.getTableId();
         
            return new SepTable(this,tableName,orderFields,basetab.getNewRecord(), lookups, fields);
            }
         }
   
   public void finalize() throws Throwable
      {
      // Reports a transaction that was collected while still open, meaning it was never accepted,
      // refused or disposed.
      if (sepRawTransaction != null) System.err.println("Nie zwolniony obiekt SepTransaction!");
      super.finalize();
      }
   
   public boolean isDisposed()
      {
      if (sepRawTransaction == null) return true;
      return false;
      }
   
   /** Unieważnienie cachów tabel należących do transakcji */
   public void invalidate(SepTable t, String tableName, ReadOnlyRecord rec)
      {
      // Every table registered under tableName, except the caller t itself (an identity
      // comparison), drops its cached data for rec.
      ReadOnlyArray arr = tables.getArray(tableName);
      int len = arr.getSize();
      for (int i = 0; i < len; i++) 
         {
         SepTable someTable = (SepTable) arr.get(i);
         if (t != someTable) someTable.invalidateCache(rec);
         }
      }
      
   /** Usunięcie tabeli z transakcji */
   void deleteTable(SepTable t)
      {
      Array arr = (Array) tables.get(t.getTableName());
		sepRawTransaction.deleteTable(t);
      }
   
   public String toString()
	   {
      if (sepRawTransaction != null) return sepRawTransaction.toString();
      else return "Sep transaction";
	   }
   }
