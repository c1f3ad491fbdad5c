/*
 * Fetches every table's name and handle from the server once, when constructed, then queries each
 * table's parameters through TableInfo and keeps the results by name. All names and handles are
 * read into arrays first, so the whole list reply is consumed before any per-table query is sent
 * on the same pipe.
 */
package qline.sep;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.HashTable;

class TableBox
   {
   SepClient client;
   HashTable tables = new HashTable();
   
   TableBox(SepClient client)
      {
      this.client = client;
      client.getPipe().writeInt(Protocol.cc_QueryTableName);
      client.getPipe().flush();
      client.getPipe().checkError();
      int count = client.getPipe().readInt();
      Array names = new Array();
      Array handles = new Array();
      for (int i = 0; i < count; i++)
	      {
         String name = client.getPipe().readIdent();
         int handle = client.getPipe().readInt();
         names.add(name);
         handles.add(handle);
	      }
      for (int i = 0; i < count; i++)
	      {
	      TableInfo ti = new TableInfo(client,handles.getInt(i));
         tables.put((String)names.get(i),ti);
	      }
      }
   
   public FinalArray getTables()
      {
      return tables.getKeys();
      }
   
   TableInfo getTableInfo(String name)
      {
      TableInfo ti = (TableInfo) tables.get(name);
      // An unknown name throws SepError instead of returning null.
      if (ti==null) throw new SepError("Brak tabeli "+name);
      return ti;
      }
   }
