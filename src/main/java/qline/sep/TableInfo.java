/*
 * Holds a table's server handle and its record layout. The constructor sends a table-parameter
 * query for the handle and reads the layout straight from the client's pipe.
 */
package qline.sep;

class TableInfo
   {
   private int handle;
   private RecordType recordType;
   
   TableInfo(SepClient client, int handle)
      {
      this.handle = handle;
      client.getPipe().writeInt(Protocol.cc_QueryTableParam);
      client.getPipe().writeInt(handle);
      client.getPipe().flush();
      client.getPipe().checkError();
      recordType = RecordType.readForm(client.getPipe());
      }
   
   int getTableHandle()
     {
     return handle;
     }
   
   RecordType getRecordType()
     {
     return recordType;
     }
   }
