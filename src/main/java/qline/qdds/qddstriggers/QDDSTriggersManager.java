/*
 * Queues records for tables with a registered trigger class and runs those triggers in one pass
 * inside a transaction. Definitions sit in a static table shared by all instances, mapping base
 * name to class name and priority, while each instance has its own buffer. Call prepareRec for
 * each record, then runTriggers, which instantiates each class by name, runs it and empties the
 * buffer.
 */
package qline.qdds.qddstriggers;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Compare;
import qline.basics.HashTable;
import qline.basics.Pair;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.basics.Triplet;
import qline.database.Transaction;
import qline.qdds.TransferAgent;

public class QDDSTriggersManager {
	public final static String PARAM_TRANSFER_TABLES_TRIGGER="trigger";

	public final static String PARAM_TRANSFER_TABLES_PRIORITY="priority";
	
	/**
	 * Built lazily by the constructor or addDefinition, whichever runs first.
	 */
	private static HashTable triggers=null;

	private Array buffer = new Array();
	private class PrioCompare extends Compare{
	    @Override
	    public int compare(Object l, Object r) {
	      int lr=((Long)(((Triplet) l).getC())).intValue();
	      int rr=((Long)(((Triplet) r).getC())).intValue();
	      return compInt(lr,rr);
	    }
	  }

	
	public QDDSTriggersManager(){
		if (triggers==null){
			triggers = new HashTable();
		}
	}
	
	public static  void addDefinition(String base ,String klasa,int priority){
		if (triggers==null){
			triggers = new HashTable();
		}
		triggers.put(base,new Pair(klasa,new Long(priority)));
		System.out.println("QddstriggerManager adddef:"+base);
	}
	
	private void clearBuffor(){
		int size=buffer.getSize();
		for (int i=0;i<size;i++){
			// Removing from the end keeps the remaining indices valid: for size 3 this removes 2,
			// then 1, then 0.
			buffer.remove(size-i-1);
		}
	}
	public void prepareRec(String baseName,ReadOnlyRecord r){
		if (triggers.get(baseName)!=null){
			buffer.add(new Triplet(baseName,r,null));
			System.out.println("QddstriggerManager :"+baseName);
		}
	}
	
	public boolean runTriggers(Transaction tr){
		boolean returnValue=true;
		boolean oldAdmin=TransferAgent.adminMode;
		// Admin mode is off while triggers run, and its previous value is restored afterwards.
		TransferAgent.adminMode=false;
		for (int i=0;i<buffer.getSize();i++){
			String baseName=(String)((Triplet) buffer.get(i)).getA();
			String className=(String)((Pair) triggers.get(baseName)).getLeft();
			Record rec=new Record(((ReadOnlyRecord) ((Triplet) buffer.get(i)).getB()));
			try {
				Class cl=null;
				try {
					cl = Class.forName(className);
				} catch (Exception e) {
					e.printStackTrace();
					Basic.error("Unknown classname  "+className+":"+e);
				}
				QddsTrigger qddstr=null;
				try {
					qddstr=(QddsTrigger)cl.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					Basic.error("Creation Error: "+className+":"+e);
				}
			    // Results are ANDed: trigger outcomes true, false, true give false, yet every
			    // buffered record still runs.
			    returnValue &=qddstr.run(tr,className,rec);
			   System.out.println("runTrigger - "+returnValue);
			}
			catch (Exception e){
				   System.out.println("runTrigger - false  UUUUUU");
				returnValue=false;
			}
		}
		TransferAgent.adminMode=oldAdmin;
		clearBuffor();
		return returnValue;
	}
	
}
