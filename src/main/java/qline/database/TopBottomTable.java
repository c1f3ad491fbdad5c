/*
 * Checks the wrapped table's position lazily: correct() runs before reads and after writes and
 * moves the child cursor to BOF or EOF when the current record lies outside the range. moveBy
 * steps one record at a time so that each step is checked, and stepping in from BOF or EOF jumps
 * to the range edge with a search. setOrder keeps the narrowing fields at the front of any new
 * order.
 */
package qline.database;

import qline.basics.Array;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;

/**
 The table wraps given (source) table, restricting it to the range between
 two records (top and bottom), compared on the first narrowLength fields of the order.
 When the current record gets outside the range, the table is set to BOF or EOF.
 */
public class TopBottomTable extends TunnelTable{
	     private FinalRecord topRecord,bottomRecord;

	     private boolean topBelong,bottomBelong;

	     // length of narrowing
	     private int narrowLength;

	     private ReadOnlyArray narrowOrder;

	     public TopBottomTable(Table t,FinalRecord topRecord,FinalRecord bottomRecord,boolean topBelong,boolean bottomBelong,int narrowLength){
                               super(t);
             this.topRecord=topRecord;
             this.bottomRecord=bottomRecord;
             this.topBelong=topBelong;
             this.bottomBelong=bottomBelong;
             this.narrowLength=narrowLength;
             // The source order must have at least narrowLength fields; its leading ones become
             // narrowOrder, which setOrder uses later.
             ReadOnlyArray srcOrd=t.getOrder();
             Array arr=new Array();
             for(int i=0;i<narrowLength;i++) arr.add(srcOrd.get(i));
             narrowOrder=arr;
             correct();
	     }

	     public TopBottomTable(Table t,Object topObject,Object bottomObject,boolean topBelong,boolean bottomBelong){
	     super(t);
	     topRecord=createOneElementRecord(topObject,t);
	     bottomRecord=createOneElementRecord(bottomObject,t);
	     this.topBelong=topBelong;
	     this.bottomBelong=bottomBelong;
	     narrowLength=1;
	     narrowOrder=Array.createOneElementArray(t.getOrder().get(0));
	     correct();
	     }

	     /**
	      * Builds a record holding only the value for the first order field, keyed by that field's
	      * name.
	      */
	     private static FinalRecord createOneElementRecord(Object obj,Table table){
             Record r=new Record();
             r.put(table.getOrder().getString(0),obj);
             return r.makeFinal();
	     }

	     private void correct(){
	     if(!t.isCurrent()) return;
	     ReadOnlyRecord rec=t.get();
	     // Example with narrowLength 1, top "B" included and bottom "D" excluded: record "A" gives
	     // r<0 and BOF; "D" compares equal to bottom with bottomBelong false, so EOF.
	     int r=t.compare(rec,topRecord,narrowLength);
	     if(r<0 || (!topBelong && r==0)) t.setBof();
	     r=t.compare(rec,bottomRecord,narrowLength);
	     if(r>0 || (!bottomBelong && r==0)) t.setEof();
	     }

	     public boolean isBof(){
	     correct();
	     return t.isBof();
	     }

	     public boolean isEof(){
	     correct();
	     return t.isEof();
	     }

	     public FinalRecord get(){
	     correct();
	     return t.get();
	     }

	     public void modify(ReadOnlyRecord r){
	     t.modify(r);
	     correct();
	     }

	     public void add(ReadOnlyRecord r){
	     t.add(r);
	     correct();
	     }

	     public void delete(){
	     t.delete();
	     correct();
	     }

	     // moveBy moves by unit and uses correct
	     public int moveBy(int count){
             correct();
             int c=0;
             if(count>0){
                for(;(!t.isEof()) && c<count;c++){
                    if(t.isBof()){
                       if(topBelong){
                          // From BOF, an included top is reached by searching its first match, and
                          // an excluded top by searching its last match and stepping past it.
                          t.search(topRecord,narrowLength,true);
                      }else{
                          t.search(topRecord,narrowLength,false);
                          t.next();
                        }
                    }else{
                          t.moveBy(1);
                        }
                    // Each step is checked, so leaving the range stops the loop at EOF; c is
                    // returned as the signed number of loop iterations.
                    correct();
                }
             }else if(count<0){
                for(;(!t.isBof()) && c>count;c--){
                   if(t.isEof()){
                      if(bottomBelong){
                         t.search(bottomRecord,narrowLength,false);
                     }else{
                         t.search(bottomRecord,narrowLength,true);
                         t.prev();
                       }
                   }else{
                         t.moveBy(-1);
                       }
                   correct();
                }
             }
             return c;
	     }

	     public void search(ReadOnlyRecord record,int length,boolean first){
	     t.search(record,length,first);
	     correct();
	     // A search that lands before the top is pushed to BOF by correct, so next() moves it
	     // forward into the range.
	     if(isBof()) next();
	     }

	     public void setOrder(ReadOnlyArray order){
	     // Example: narrowOrder [A] with order [B, C] gives [A, B, C], so compare over
	     // narrowLength still covers the narrowing fields.
	     Array a=new Array(narrowOrder);
	     order.appendTo(a);
	     t.setOrder(a);
	     }
}
