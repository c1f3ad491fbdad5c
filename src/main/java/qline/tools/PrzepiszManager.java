/*
 * Copies field values from a source record to a destination record by a list of FROM/TO pairs,
 * taken either from a named section of a parameter record (read from a config file or passed in)
 * or from an array given directly.
 */
package qline.tools;

import qline.basics.Basic;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;

public class PrzepiszManager{
	private final FinalRecord params;
	public final static String FROM_FIELD="FROM";
	public final static String TO_FIELD="TO";
	
	public PrzepiszManager(String filename){
		params=(FinalRecord)Config.read(filename);
	}
	
	public PrzepiszManager(FinalRecord params){
		this.params=params;
	}
	
	public void copy(String section,ReadOnlyRecord source,Record destination){
		FinalArray arr=params.getFinalArray(section);
		if(arr==null)
			Basic.error("PrzepiszManager - Copy section not found:"+section);
	    for(int i=0;i<arr.getSize();i++){
	        FinalRecord r=arr.getFinalRecord(i);
	        // Each entry writes source[FROM] into destination[TO]; when two entries share a TO,
	        // the later one wins. The static variant copies nothing for a null list, while this
	        // one errors on a missing section.
	        destination.put(r.getString(TO_FIELD),source.get(r.getString(FROM_FIELD)));
	    }
	}
	public static void copy(ReadOnlyRecord source,Record destination,FinalArray copyArr){
		if(copyArr==null) return;
	    for(int i=0;i<copyArr.getSize();i++){
	        FinalRecord r=copyArr.getFinalRecord(i);
	        destination.put(r.getString(TO_FIELD),source.get(r.getString(FROM_FIELD)));
	    }
	}
}
