/*
 * Converts between Record and PrzekazywanyRekord, keeping field order. Only Long, String and
 * Double values cross over; a field of any other type, or a null, is dropped.
 */
package qline.qdds.rmi;

import qline.basics.FinalArray;
import qline.basics.Record;

public class PrzepiszRekord {
    public static PrzekazywanyRekord wPrzekazywany(Record r){
       FinalArray f=r.getFields();
       PrzekazywanyRekord p=new PrzekazywanyRekord();
       for (int i=0;i<f.getSize();i++){
    	 String nazwa=f.getString(i);
    	 Object obj=r.get(nazwa);
         if (obj instanceof Long)
        	 p.addLong(nazwa,(Long)obj);
         if (obj instanceof String)
        	 p.addString(nazwa,(String)obj);
         if (obj instanceof Double)
        	 p.addDabla(nazwa,(Double)obj);  
       }
       return p;
    }
    
    /**
     * Rebuilds a Record from the type codes; entries with an unrecognised code are skipped.
     */
    public static Record zPrzekazywanego(PrzekazywanyRekord p){
    	Record r =new Record();
    	for (int i=0;i<p.getSize();i++){
    		if (p.getTyp(i)==PrzekazywanyRekord.TYP_LONG)
    		   r.put(p.getNazwa(i),p.getLonga(i));
    		if (p.getTyp(i)==PrzekazywanyRekord.TYP_STRING)
     		   r.put(p.getNazwa(i),p.getStringa(i));
    		if (p.getTyp(i)==PrzekazywanyRekord.TYP_DOUBLE)
     		   r.put(p.getNazwa(i),p.getDabla(i));
     	}
    	return r;
    }
}
