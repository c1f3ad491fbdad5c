/*
 * Bulk import, export and removal of the database parameters, moving whole subtrees between
 * ParamsEngine and ParamsEngineFile files. It calls ParamsEngine's package-level _get, _put and
 * _remove with full names such as GLOBAL or USERS.<name>, so no prefix is added and the engine's
 * local cache is bypassed. Each _put replaces the existing subtree.
 */
package qline.application;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;

public class ParamsToolkit {
	
	private ParamsEngine paramsEngine = Application.app.getParamsEngine();
	
	public ParamsToolkit() {
	}
	
    public final static String PARAMS_GLOBAL = "GLOBAL";
	public final static String PARAMS_USERS = "USERS";

    public void importParams(String fileName, String name) {
    	ParamsEngineFile source = new ParamsEngineFile(fileName);
    	ReadOnlyRecord rec = source.getParam(name);
    	// The same name serves as key in the file and as full name in the database.
    	paramsEngine._put(name,rec);
    }

    public void exportParams(String fileName, String name) {
    	ParamsEngineFile dest = new ParamsEngineFile(fileName);
    	ReadOnlyRecord rec = (ReadOnlyRecord)paramsEngine._get(name);
    	dest.putParam(name,rec);
    }
    
    public void removeParams(String name) {
    	paramsEngine._remove(name);
    	// The name is left holding an empty record rather than being absent.
    	paramsEngine._put(name,new Record());
    }
    
    public void importAll(String fileName) {
    	ParamsEngineFile source = new ParamsEngineFile(fileName);
    	ReadOnlyRecord all = source.getAll();
	    ReadOnlyArray fields = all.getFields();
	    int len = fields.getSize();
		for (int i = 0; i < len; i++) {
			String name = fields.getString(i);
	    	paramsEngine._put(name,all.get(name));
		}
    }

    /**
     * Each putParam rewrites the file, so it is written twice and the second write holds both
     * GLOBAL and USERS; other keys already in the file are kept.
     */
    public void exportAll(String fileName) {
    	ParamsEngineFile dest = new ParamsEngineFile(fileName);
    	ReadOnlyRecord rec = (ReadOnlyRecord)paramsEngine._get(PARAMS_GLOBAL);
    	dest.putParam(PARAMS_GLOBAL,rec);
    	rec = (ReadOnlyRecord)paramsEngine._get(PARAMS_USERS);
    	dest.putParam(PARAMS_USERS,rec);
    }
    
    /**
     * Deletes every row of PARAMS_DEFS, then recreates the two root records so later puts have
     * parent codes.
     */
    public void removeAll() {
		BaseNode node = Application.app.getBaseTabDefBlock("PARAMS_DEFS").getBaseNode();
		Transaction trans = node.createTransaction();
		Table t = trans.openTable("PARAMS_DEFS","NAME");
		t.deleteTable();
		t.dispose();
		trans.acceptTransaction();
		trans.dispose();
    	paramsEngine._put(PARAMS_GLOBAL,new Record());
    	paramsEngine._put(PARAMS_USERS,new Record());
    }
	
    /**
     * Merges into the USERS record already in the file, replacing only this user's entry.
     */
    public void exportUser(String fileName, String name) {
   	    ParamsEngineFile dest = new ParamsEngineFile(fileName);
   	    ReadOnlyRecord rec = getUserParams(name);
   	    ReadOnlyRecord srcRec = dest.getParam(PARAMS_USERS);
   	    Record r = srcRec == null ? new Record() : new Record(srcRec);
   	    r.put(name,rec);
   	    dest.putParam(PARAMS_USERS,r);
     }
    
    public void removeUser(String name) {
   	    paramsEngine._remove(new StringBuilder(PARAMS_USERS).append('.').append(name).toString());
    }
    
    public ReadOnlyRecord getUserParams(String name) {
   	    return (ReadOnlyRecord)paramsEngine._get(new StringBuilder(PARAMS_USERS).append('.').append(name).toString());
    }

    public void putUserParams(String name, ReadOnlyRecord rec) {
   	    paramsEngine._put(new StringBuilder(PARAMS_USERS).append('.').append(name).toString(),rec);
    }
	
}
