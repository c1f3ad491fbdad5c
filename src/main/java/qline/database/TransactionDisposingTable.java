package qline.database;

/*
** Special intermediate table, that disposes not only its child given table, but its transaction, too.
*/
public class TransactionDisposingTable extends FastTunnelTable{

    public TransactionDisposingTable(Table t){
         super(t);
    }

    public void dispose(){
       // The transaction is fetched before super.dispose, because that drops the child table.
       Transaction tr=t.getTransaction();
       super.dispose();
       tr.dispose();
     }

}
