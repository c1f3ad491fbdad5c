/*
 * Saves a table's order and cursor position with readState and restores them with writeState,
 * which needs an earlier readState. A null or BOF state restores as BOF and EOF as EOF; any other
 * position is restored by searching the saved record.
 */
package qline.database;

import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;

/*
Class for holding table state and reading/writing it into table
*/

public class TableState{
	     private boolean isEof,isBof,isNull;
	     private FinalRecord r;
	     private ReadOnlyArray order;
             private boolean stateRead=false;

	     public void readState(Table t){
             order=t.getOrder();
             isEof=t.isEof();
             isBof=t.isBof();
             isNull=t.isNull();
             r=null;
             if(!isEof && !isBof && !isNull) r=t.get();
             stateRead=true;
	     }

	     public void writeState(Table t){
             t.setOrder(order);
             if(isNull || isBof) t.setBof();
             else{
                   if(isEof) t.setEof();
                   else{
                         t.search(r);
                         }
             }
             }
}
