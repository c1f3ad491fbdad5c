/*
 * Serializable flat record passed to RMI calls such as lockRec, kept as five parallel arrays where
 * index i describes one field. Each add method appends to all five arrays so they stay the same
 * length, filling unused value slots with 0, an empty string or 0.0. Lookups scan linearly by
 * name, type and value, and equals uses them to compare two records field by field.
 */
package qline.qdds.rmi;

import java.io.Serializable;

import qline.basics.Array;

public class PrzekazywanyRekord implements Serializable{
	Array nazwa = new Array();
	Array typ = new Array();
	Array longi = new Array();
	Array stringi = new Array();
	Array dable = new Array();
	/**
	 * Type codes stored in typ; getTyp falls back to -1 when it cannot read an index.
	 */
	static int TYP_STRING=0;
    static int  TYP_LONG=1;
    static int  TYP_DOUBLE=2;
    
	public  void addString(String naz,String obiekt){
        nazwa.add(naz);
        typ.add(TYP_STRING);
        stringi.add(obiekt);
        longi.add(0);
        dable.add((double)0);
	}
	
	public  void addLong(String naz,Long obiekt){
        nazwa.add(naz);
        typ.add(TYP_LONG);
        longi.add(obiekt);
        stringi.add("");
        dable.add((double)0);
	}
	
	public  void addDabla(String naz,Double obiekt){
        nazwa.add(naz);
        typ.add(TYP_DOUBLE);
        longi.add(0);
        stringi.add("");
        dable.add(obiekt);
	}
	
	public int getSize(){
		return nazwa.getSize();
	}
	
	public String getNazwa(int i){
		return nazwa.getString(i,"");
	}
	
	public int getTyp(int i){
		return typ.getInt(i,-1);
	}
	
	public String getStringa(int i){
		return stringi.getString(i,"");
	}
	
	public boolean hasStringa(String name,String value){
		for (int i=0;i<nazwa.getSize();i++){
			if (typ.getInt(i)==TYP_STRING &&
		    (nazwa.get(i)).equals(name) &&
		    value.equals(stringi.get(i))){
		     return true;
			}
		}
		return false;
	}
	
	public long getLonga(int i){
		return longi.getLong(i,0L);
	}
	
	public boolean hasLonga(String name,long value){
		for (int i=0;i<nazwa.getSize();i++){
			if (typ.getInt(i)==TYP_LONG &&
		    (nazwa.get(i)).equals(name) &&
		    value==longi.getLong(i,0L)){
		     return true;
			}
		}
		return false;
	}
	
	public double getDabla(int i){
		return dable.getDouble(i);
	}
	
	/**
	 * Doubles are matched with ==, so only exact values count and NaN never matches.
	 */
	public boolean hasDabla(String name,double value){
		for (int i=0;i<nazwa.getSize();i++){
			if (typ.getInt(i)==TYP_DOUBLE &&
		    (nazwa.get(i)).equals(name) &&
		    value==dable.getDouble(i)){
		     return true;
			}
		}
		return false;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, and it checks one direction only: each
	 * field here must appear in p with the same type and value, so p having extra fields still
	 * gives true. It checks all fields and prints each mismatch instead of stopping at the first.
	 */
	public boolean equals(PrzekazywanyRekord p){
		boolean retVal=true;
		for (int i=0;i<nazwa.getSize();i++){
			if (typ.getInt(i)==TYP_STRING){
				if (!p.hasStringa(nazwa.getString(i,""),stringi.getString(i,""))){
					System.out.println("not eq :"+nazwa.getString(i,"")+stringi.getString(i,""));
					retVal=false;
				}
			}
			else if (typ.getInt(i)==TYP_LONG){
				if (nazwa.get(i).equals("LOCK") ||
				   nazwa.get(i).equals("TIMESTAMP")||
				   nazwa.get(i).equals("PUB")){
					// pola blokady nie sa porownywane
				}
				else
				if (!p.hasLonga(nazwa.getString(i,""),longi.getLong(i,0L))){
					System.out.println("not eq :"+nazwa.getString(i,"")+longi.getLong(i,0L));
					retVal=false;
				}
			}
			else if (typ.getInt(i)==TYP_DOUBLE){
				if (!p.hasDabla(nazwa.getString(i,""),dable.getDouble(i))){
					System.out.println("not eq :"+nazwa.getString(i,"")+dable.getDouble(i));
					retVal=false;
				}
			}
		}
		return retVal;
	}
}
