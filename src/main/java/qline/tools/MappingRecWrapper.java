/*
 * Wraps a mutable Record and keeps typed values in it as plain numbers or strings: dates as day
 * numbers, money as doubles, booleans as 1 or 0, with the getters turning any Number back into the
 * wanted type. The setters return the wrapper so calls can be chained. limitStrings and recountAll
 * apply a table definition to the wrapped record, and recountAll replaces it with the recounted
 * record.
 */
package qline.tools;

import qline.application.Application;
import qline.basics.Date;
import qline.basics.Money;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldAUTFUN;
import qline.config.ConfigTableFieldLEN;
import qline.config.ConfigTableFieldTYPE;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.Transaction;
import qline.recordedit.AutFunManager;
import qline.recordedit.RecordEditTabDefBlock;

public class MappingRecWrapper{
    /**
     * Every getter reads this record and every setter writes it; recountAll and recountLazyAutfuns
     * may swap in a new instance.
     */
    private Record r;
    public MappingRecWrapper(ReadOnlyRecord sepRecord){r=new Record(sepRecord);}
    public MappingRecWrapper(){r=new Record();}

    public String getString(String field){
    	return r.getString(field);
    }
    public MappingRecWrapper set(String field,String value){
    	r.put(field,value);
    	return this;
    }
    
    /**
     * Any Number is narrowed with intValue, so a stored 3.7 reads as 3; a missing field gives null
     * and any non-Number throws ClassCastException.
     */
    public Integer getInteger(String field){
	Object o=r.get(field);
	if(o==null)return null;
	if(o instanceof Number)return new Integer(((Number)o).intValue());
	throw new ClassCastException("Expected: Number, got: "+o.getClass().getCanonicalName());
    }
    public MappingRecWrapper set(String field,Number value){
    	r.put(field,value);
    	return this;
    }
    
    public Double getDouble(String field){
    	Object o=r.get(field);
    	if(o==null)return null;
    	if(o instanceof Number)return new Double(((Number)o).doubleValue());
    	throw new ClassCastException("Expected: Number, got: "+o.getClass().getCanonicalName());
    }

    public Date getDate(String field){
    	Object o=r.get(field);
    	if(o==null)return null;
    	if(o instanceof Number)return new Date(((Number)o).longValue());
    	throw new ClassCastException("Expected: Number, got: "+o.getClass().getCanonicalName());
    }
    /**
     * Stores getDayNumber(), the long that getDate later hands back to the Date constructor.
     */
    public MappingRecWrapper set(String field,Date date){
    	if(date==null)
    		r.put(field,null);
    	else
    		r.put(field,date.getDayNumber());
    	return this;
    }
    
    public Money getMoney(String field){
    	Object o=r.get(field);
    	if(o==null)return null;
    	if(o instanceof Number)return new Money(((Number)o).doubleValue());
    	throw new ClassCastException("Expected: Number, got: "+o.getClass().getCanonicalName());
    }
    public MappingRecWrapper set(String field,Money money){
    	if(money==null)
    		r.put(field,null);
    	else
    		r.put(field,money.toDouble());
    	return this;
    }

    /**
     * A missing field gives false rather than null; the number is cut to int first, so 2 and -1
     * are true but 0.5 is false.
     */
    public boolean getBoolean(String field){
    	Object o=r.get(field);
    	if(o==null)return false;
    	if(o instanceof Number){
    		if(((Number)o).intValue()==0) return false;
    			else return true;
    	}
    	throw new ClassCastException("Expected: Number, got: "+o.getClass().getCanonicalName());
    }
    public MappingRecWrapper set(String field,Boolean bool){
    	if(bool==null)
    		r.put(field,null);
    	else
    		r.put(field,bool?1:0);
    	return this;
    }
    /**
     * Returns the wrapped record itself, so later set calls show through it.
     */
    public ReadOnlyRecord getSepRecord(){return r;}
	public void set(String field,Object o) {
		r.put(field,o);
	}
	
    /**
     * Only TYPE ConfigTableFieldTYPE.TYPE_STRING fields longer than their LEN are cut, and null values are left as they are. LEN
     * must be present for every TYPE ConfigTableFieldTYPE.TYPE_STRING field.
     */
    public void limitStrings(String tabName) {
    	TabDefinitionBlock tdb = Application.app.getTabDefinitionBlock(tabName);
        for(int i = 0 ; i < tdb.getAllTableFields().getSize(); i++){
            String fieldId = tdb.getAllTableFields().getString(i);
            ConfigTableLine ctl = tdb.getTableLine(fieldId);
            ConfigTableFieldTYPE type = (ConfigTableFieldTYPE) ctl.getColumnOrDefault("TYPE");
            ConfigTableFieldLEN len = (ConfigTableFieldLEN) ctl.getColumnOrDefault("LEN");
            // type ConfigTableFieldTYPE.TYPE_STRING = string field, truncated to its LEN
            if (type != null && type.getType() == ConfigTableFieldTYPE.TYPE_STRING) {
            	String value = r.getString(fieldId);
            	// With LEN 5, 'abcdefg' becomes 'abcde'; strings at or under LEN stay as they are.
            	if (value != null && value.length() > len.getValue()){
            		value = value.substring(0,(int)len.getValue());
            		r.put(fieldId, value); 
            	}
            }
        }
	}
	
    /**
     * Recounts, evaluates the lazy automatic functions, then recounts again, so the second pass
     * runs over a record that already holds the lazy results; the record each step returns
     * replaces r.
     */
    public void recountAll(Transaction tr,String tabName) {
    	RecordEditTabDefBlock retdb = new RecordEditTabDefBlock(tabName);
    	retdb.setTransaction(tr);
    	
    	r=retdb.recountAll(r,false,false);
    	recountLazyAutfuns(retdb);
    	r=retdb.recountAll(r,false,false);
    }

	/**
	 * Checks each table field's AUTFUN column and passes the record through evalAlsoLazy for the
	 * lazy ones, threading it so each later field sees the results computed for earlier ones.
	 */
	private void recountLazyAutfuns(RecordEditTabDefBlock retdb) {
		AutFunManager afm = new AutFunManager(retdb);
    	TabDefinitionBlock tdb = retdb.getTabDefinitionBlock();
        ReadOnlyArray allTableFields = tdb.getAllTableFields();
        for(int i = 0 ; i < allTableFields.getSize(); i++){
            String fieldId = allTableFields.getString(i);
            ConfigTableLine ctl = tdb.getTableLine(fieldId);
            ConfigTableFieldAUTFUN ctfAutfun = (ConfigTableFieldAUTFUN) ctl.getColumnOrDefault("AUTFUN");
            if(ctfAutfun != null && ctfAutfun.isLazy())
            		r = afm.evalAlsoLazy(fieldId, r);
        }
	}
}
