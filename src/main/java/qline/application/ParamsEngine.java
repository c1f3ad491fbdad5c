/*
 * Stores a tree of parameter values as flat rows of the PARAMS_DEFS table and rebuilds it on read.
 * Each dotted name is turned into a code by translateEng. A value's rows carry that code in NAME,
 * a type in TYPE, a chunk number in NR and a text VALUE, and child rows have codes that begin with
 * the parent's code. putLevel flattens an object into rows and getLevel walks them back with the
 * shared cursor pos, while _get, _put, _remove and _exists each run in their own transaction.
 * Public calls prefix names with GLOBAL. or USERS.<user>., and local reads and writes also pass
 * through a per-user cache.
 */
package qline.application;

import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.ConfigTableFieldCONVERTER;
import qline.config.ConfigTableLine;
import qline.config.TabDefinitionBlock;
import qline.database.BaseNode;
import qline.database.Table;
import qline.database.Transaction;
import qline.io.ByteToCharConverter;
import qline.io.CharToByteConverter;

public class ParamsEngine implements ParamsEngineAbstract {

/**
 * Type codes written to the TYPE column by putLevel and switched on in getLevel; changing one
 * makes rows already stored read back as another type.
 */
final private int NULL_TYPE = 0;
final private int INT_TYPE = 1;
final private int DOUBLE_TYPE = 2;
final private int STRING_TYPE = 3;
final private int ARRAY_TYPE = 4;
final private int RECORD_TYPE = 5;

/**
 * Most characters put in one VALUE row; putLevel splits longer strings into consecutive rows
 * numbered by NR, and getLevel joins them again.
 */
final private int VALUE_STRING_LENGTH = 60;

private Application app = Application.app;
	
/**
 * Resolves names to codes and back; each method here pairs openTable with disposeTable inside the
 * same transaction.
 */
private ParamsTranslateEngine translateEng = new ParamsTranslateEngine();
	
/**
 * Creates the two root records GLOBAL and USERS when absent, since every public call writes below
 * one of them and _put writes nothing when the parent path has no code.
 */
public ParamsEngine() {
	if (!_exists("GLOBAL"))
		_put("GLOBAL",new Record());
	if (!_exists("USERS"))
		_put("USERS",new Record());
}

/**
 * Reads the whole subtree under a full dotted name and rebuilds it as an object, or returns null
 * when the name has no code. The rows are fetched as one block from the name's first row up to the
 * last row before the first row of nextCode, so descendant rows come with it; the transaction is
 * refused because nothing is written.
 */
Object _get(String name) {
	BaseNode node = app.getBaseTabDefBlock("PARAMS_DEFS").getBaseNode();
	Transaction trans = node.createTransaction();
	translateEng.openTable(trans,"NAME");
	String code = translateEng.getParamCode(name);
	translateEng.disposeTable();
	if (code == null) {
		trans.refuseTransaction();
		trans.dispose();
		return null;
	}
	Table t = trans.openTable("PARAMS_DEFS","NAME");
	ReadOnlyRecord from, to;
	from = firstLine(code);
	to = firstLine(translateEng.nextCode(code));
	// If the search leaves a current row, the row just before it closes the range; if not, the
	// table's last row does.
	t.search(to,1,true);
	if (t.isCurrent())
		t.prev();
	else
		t.setLast();
	// With no row at all the range shrinks to the single first row.
	if (t.isCurrent()) 
		to = t.get();
	else
		to = from;
	ReadOnlyArray arr = t.getBlock(from,to,2);
	// getLevel consumes rows through the shared cursor pos, which must start at the block's first
	// row.
	pos = 0;
	// Reopened on the ID index so getLevel can turn the leaf codes of record fields back into
	// names.
	translateEng.openTable(trans,"ID");
	Object o = getLevel(arr);
	translateEng.disposeTable();
	t.dispose();
	trans.refuseTransaction();
	trans.dispose();
	return o;
}

/**
 * Local names live under USERS.<user name>. and are served from the cache first; on a miss the
 * stored value is read and cached even when it is null, so the next get skips the database. Global
 * names go under GLOBAL. and are never cached.
 */
public Object get(String name, boolean local) {
	if (local) {
		Object o = cache.get(name);
		if (o == LocalParamsCache.PARAM_NOT_FOUND) {
			String newName = new StringBuilder("USERS.").append(app.getUserName()).append('.').append(name).toString();
			o = _get(newName);
			cache.put(name, o);		
		}
		return o;
	}
	else {
		name = new StringBuilder("GLOBAL.").append(name).toString();
		return _get(name);		
	}
}

public Object get(String name) {
	return get(name, false);
}

/**
 * Replaces whatever is stored under the name: the old subtree is removed and committed in
 * _remove's own transaction, then putLevel builds the new rows under the parent's code and they
 * are added in one block. Nothing is added when the parent path has no code, e.g. putting A.B.C
 * while A.B does not exist.
 */
void _put(String name, Object o) {
	_remove(name);
	BaseNode node = app.getBaseTabDefBlock("PARAMS_DEFS").getBaseNode();
	Transaction trans = node.createTransaction();
	translateEng.openTable(trans,"NAME");
	String pathName = translateEng.nameParentPath(name);
	String leafName = translateEng.nameLeaf(name);
	String pathCode = translateEng.getParamCode(pathName);
	if (pathCode == null) {
		translateEng.disposeTable();
		trans.refuseTransaction();
		trans.dispose();	
		return;
	}
	Array list = new Array();
	Table t = trans.openTable("PARAMS_DEFS","NAME",null,null);
	putLevel(list,o,pathCode,leafName,t);
	t.addBlock(list);
	translateEng.disposeTable();
	t.dispose();
	trans.acceptTransaction();
	trans.dispose();	
}

/**
 * Set once USERS.<user> is known to exist, so later local calls skip the check; cleared by
 * clearNamesCache.
 */
private boolean userTreeWritten = false;

private void assertUserTreeWritten() {
	if (!userTreeWritten) {
		String userName = new StringBuilder("USERS.").append(app.getUserName()).toString();
		if (!_exists(userName))
			_put(userName,FinalRecord.ZERO);
		userTreeWritten = true;
	}
}

/**
 * A local put returns early when the cached value equals the new one, saving the delete and
 * rewrite; otherwise the cache is updated before the database write.
 */
public void put(String name, Object o, boolean local) {
	if (local) {
		String userName = new StringBuilder("USERS.").append(app.getUserName()).toString();
		assertUserTreeWritten();
		Object o2 = cache.get(name);
		if (o2 != LocalParamsCache.PARAM_NOT_FOUND && equalParams(o2, o))
			return;
		cache.put(name, o);
		name = new StringBuilder(userName).append('.').append(name).toString();
	}
	else
		name = new StringBuilder("GLOBAL.").append(name).toString();
	_put(name,o);
}

/**
 * Values count as equal only when both are null or both are the same kind with equal contents. A
 * Long 5 and a Double 5.0 fail, since Long.equals needs a Long, so put writes in that case. Arrays
 * and records rely on their own equals.
 */
private boolean equalParams(Object o1, Object o2) {
	if (o1 == null && o2 == null)
		return true;
	if (o1 instanceof Double && o2 instanceof Double)
		return o1.equals(o2);
	if (o1 instanceof Number && o2 instanceof Number)
		return o1.equals(o2);
	if (o1 instanceof String && o2 instanceof String)
		return o1.equals(o2);
	if (o1 instanceof ReadOnlyArray && o2 instanceof ReadOnlyArray) {
		if (o1.equals(o2))
			return true;
	}
	else if (o1 instanceof ReadOnlyRecord && o2 instanceof ReadOnlyRecord) {
		if (o1.equals(o2))
			return true;
	}
	return false;
}

public void put(String name, Object o) {
	put(name, o, false);
}

/**
 * Deletes the name's rows and all descendant rows, using the same range as _get, and commits; an
 * unknown name does nothing.
 */
void _remove(String name) {
	BaseNode node = app.getBaseTabDefBlock("PARAMS_DEFS").getBaseNode();
	Transaction trans = node.createTransaction();
	translateEng.openTable(trans,"NAME");
	String code = translateEng.getParamCode(name);
	translateEng.disposeTable();
	if (code == null) {
		trans.refuseTransaction();
		trans.dispose();	
		return;
	}

	Table t = trans.openTable("PARAMS_DEFS","NAME");
	ReadOnlyRecord from, to;
	from = firstLine(code);
	to = firstLine(translateEng.nextCode(code));
	t.search(to,1,true);
	if (t.isCurrent())
		t.prev();
	else
		t.setLast();
	if (t.isCurrent()) 
		to = t.get();
	else
		to = from;
	t.deleteBlock(from,to,2);
	t.dispose();
	trans.acceptTransaction();
	trans.dispose();
}

public void remove(String name, boolean local) {
	if (local)
		name = new StringBuilder("USERS.").append(app.getUserName()).append('.').append(name).toString();
	else
		name = new StringBuilder("GLOBAL.").append(name).toString();
	_remove(name);
}

public void remove(String name) {
	remove(name, false);
}

/**
 * Only looks for the name's first row with NR 0; a name that has a code but no rows yields false.
 */
boolean _exists(String name) {
	BaseNode node = app.getBaseTabDefBlock("PARAMS_DEFS").getBaseNode();
	Transaction trans = node.createTransaction();
	translateEng.openTable(trans,"NAME");
	String code = translateEng.getParamCode(name);
	translateEng.disposeTable();
	if (code == null) {
		trans.refuseTransaction();
		trans.dispose();	
		return false;
	}

	Table t = trans.openTable("PARAMS_DEFS","NAME");
	t.setFirst();
	ReadOnlyRecord rec;
	rec = firstLine(code);
	boolean result = t.search(rec,1);
	t.dispose();
	trans.acceptTransaction();
	trans.dispose();
	return result;
}

public boolean exists(String name, boolean local) {
	if (local) {
		// A local check may write, since it first ensures the user's root record exists.
		assertUserTreeWritten();
		String userName = new StringBuilder("USERS.").append(app.getUserName()).toString();
		name = new StringBuilder(userName).append('.').append(name).toString();
	}
	else
		name = new StringBuilder("GLOBAL.").append(name).toString();
	return _exists(name);
}

public boolean exists(String name) {
	return exists(name, false);
}

/**
 * Writes only when no value is there yet, so an existing value is never replaced. For a local name
 * a cache hit already means a value exists; otherwise the database is checked and, when nothing is
 * found, both cache and table get the value.
 */
public void tryPut(String name, Object o, boolean local) {
	if (local) {
		String userName = new StringBuilder("USERS.").append(app.getUserName()).toString();
		assertUserTreeWritten();
		Object o2 = cache.get(name);
		if (o2 != LocalParamsCache.PARAM_NOT_FOUND) // there is user param - do not do put!
			return;
		String fullName = new StringBuilder(userName).append('.').append(name).toString();
		if (!_exists(fullName)) {
			cache.put(name, o);
			_put(fullName,o);
		}
	}
	else {
		name = new StringBuilder("GLOBAL.").append(name).toString();
		if (!_exists(name))
			_put(name,o);
	}
}

public void tryPut(String name, Object o) {
	tryPut(name, o, false);
}

/**
 * Key of a name's first row: its code with NR 0, where a header row or the first string chunk is
 * stored.
 */
private ReadOnlyRecord firstLine(String code) {
	Record rec = new Record();
	rec.put("NAME",code);
	rec.put("NR",0);
	return rec.makeFinal();
}

/**
 * Cursor into the block being read, shared by the recursive getLevel calls, so one _get must
 * finish before another starts.
 */
private int pos;

/**
 * Builds the object whose row is at pos and leaves pos on the first row after it and its
 * descendants. Strings, arrays and records also consume following rows, and their branches step
 * pos back once because the final pos++ advances it again.
 */
private Object getLevel(ReadOnlyArray levels) {
	if (levels == null || levels.getSize() == 0)
		return null;
	Object o = null;
	int len = levels.getSize();
	ReadOnlyRecord current = levels.getRecord(pos);
	
	switch ((int)current.getLong("TYPE")) {
		case NULL_TYPE:
			o = null;
		break;

		case INT_TYPE: {
			String s = current.getString("VALUE");
			if (s != null)
				o = new Long(Long.parseLong(s));
		}
		break;

		case DOUBLE_TYPE: {
			String s = current.getString("VALUE");
			if (s != null)
				o = new Double(Double.parseDouble(s));
		}
		break;

		// Joins consecutive chunk rows while NR is above zero; e.g. rows NR 0, 1, 2 with 60, 60
		// and 10 characters give back one 130-character string.
		case STRING_TYPE: {
			String s = current.getString("VALUE");
			pos++;
			if (pos < len)
				current = levels.getRecord(pos);
			if (s != null) {
				StringBuffer sb = new StringBuffer(s);
				while (current.getLong("NR") > 0) {
					sb.append(current.getString("VALUE"));
					pos++;
					if (pos >= len)
						break;
					current = levels.getRecord(pos);
				}	

				s = new String(sb);
			}
			else {
				while (current.getLong("NR") > 0 && pos < len) {
					pos++;
					current = levels.getRecord(pos);
				}
			}
			pos--;
			o = s;
		}
		break;

		// Elements are the following rows whose NAME begins with the array's code; each recursive
		// call consumes one element with its descendants, in row order.
		case ARRAY_TYPE: {
			Array arr = new Array();
			String s = current.getString("NAME");
			pos++;
			while (pos < levels.getSize()) {
				if (levels.getRecord(pos).getString("NAME").indexOf(s) != 0)
					break;
				arr.add(getLevel(levels));
			}
			pos--;
			o = arr;
		}
		break;

		// Field names are recovered from the leaf part of each child's code, translated through
		// the ID index opened in _get.
		case RECORD_TYPE: {
			Record r = new Record();
			String s = current.getString("NAME");
			pos++;
			while (pos < levels.getSize()) {
				String ss = levels.getRecord(pos).getString("NAME");
				if (ss.indexOf(s) != 0)
					break;
				r.put(translateEng.getName(translateEng.codeLeaf(ss)), getLevel(levels));
			}
			pos--;
			o = r;
		}
		break;

	}

	pos++;
	return o;
}

/**
 * Appends to list the rows for o under codePath plus the leaf code of objName, parents before
 * children, the order getLevel reads them in. Double is tested before Number so it keeps
 * DOUBLE_TYPE; other numbers are stored as INT_TYPE and come back as Long, e.g. Integer 7 reads
 * back as Long 7. Objects of any other type add no row.
 */
public void putLevel(Array list, Object o, String codePath, String objName, Table t) {
	String fullCode = new StringBuilder(codePath).append(translateEng.getCodeWithPut(objName)).toString();
	Record r;
	long nr = 0;
	if (o == null) {
		r = t.newRecord();
		r.put("NAME",fullCode);
		r.put("TYPE",new Long(NULL_TYPE));
		r.put("NR",new Long(nr));
		list.add(r.makeFinal());
	}
	else if (o instanceof Double) {
		r = t.newRecord();
		r.put("NAME",fullCode);
		r.put("TYPE",new Long(DOUBLE_TYPE));
		r.put("NR",new Long(nr));
		r.put("VALUE", ((Double)o).toString());
		list.add(r.makeFinal());
	}
	else if (o instanceof Number) {
		r = t.newRecord();
		r.put("NAME",fullCode);
		r.put("TYPE",new Long(INT_TYPE));
		r.put("NR",new Long(nr));
		r.put("VALUE", ((Number)o).toString());
		list.add(r.makeFinal());
	}
	else if (o instanceof String) {
		// The do-while writes at least one row, so an empty string is stored as a single row with
		// an empty VALUE and NR 0.
		String s = new String((String)o);
		do {
			r = t.newRecord();
			int len = s.length();
			String s1;
			if (len > VALUE_STRING_LENGTH) {
				s1 = s.substring(0,VALUE_STRING_LENGTH);
				s = s.substring(VALUE_STRING_LENGTH);
			}
			else {
				s1 = s;
				s = "";
			}
			r.put("NAME",fullCode);
			r.put("TYPE",new Long(STRING_TYPE));
			r.put("NR",new Long(nr));
			r.put("VALUE", s1);
			list.add(r.makeFinal());		
			nr++;
		} while (!s.equals(""));
	}
	else if (o instanceof ReadOnlyArray) {
		r = t.newRecord();
		r.put("NAME",fullCode);
		r.put("TYPE",new Long(ARRAY_TYPE));
		r.put("NR",new Long(nr));
		list.add(r.makeFinal());
		ReadOnlyArray arr = (ReadOnlyArray)o;
		for (int i = 0; i < arr.getSize(); i++) {
			// Elements are stored under their index as leaf name: 0, 1, 2 and so on.
			putLevel(list,arr.get(i),fullCode,new Integer(i).toString(),t);
		}
	}	
	else if (o instanceof ReadOnlyRecord) {
		r = t.newRecord();
		r.put("NAME",fullCode);
		r.put("TYPE",new Long(RECORD_TYPE));
		r.put("NR",new Long(nr));
		list.add(r.makeFinal());
		ReadOnlyRecord rec = (ReadOnlyRecord)o;
		ReadOnlyArray fields = rec.getFields();
		for (int i = 0; i < fields.getSize(); i++) {
			String name = fields.getString(i);
			putLevel(list,rec.get(name),fullCode,name,t);
		}
	}
}
/**
 * Local values keyed by short name, without the USERS.<user>. prefix; replaced by clearNamesCache.
 */
private LocalParamsCache cache = new LocalParamsCache(); 
/**
 * Stored strings are turned into bytes as CP1250 and then decoded with the column converter.
 * putSystemRecord converts the other way, so a field with the CP1250 converter is stored as it is.
 * Fields the tabdef does not know are dropped.
 */
public ReadOnlyRecord getSystemRecord(String tabname, boolean local) {
   // Stored under Sys_ followed by the table name; a missing value gives an empty record.
   ReadOnlyRecord r = getParam("Sys_" + tabname, local);
   Record rec = r == null ? new Record() : new Record(r);

//  convert string fields with the column converter, drop fields unknown to the tabdef
   TabDefinitionBlock tabDef = Application.app.getTabDefinitionBlock(tabname);
   if (tabDef == null)
     Basic.error("Tabdef not found:"+tabname);
   ReadOnlyArray arr = rec.getFields();
   for (int i = 0; i < arr.getSize(); i++) {
     String name = arr.getString(i);
     ConfigTableLine line = tabDef.tryGetTableLine(name);
     if (line != null) {
        Object o = rec.get(name); 
        if (o instanceof String) {
           String s = (String)o;
           String cn = ((ConfigTableFieldCONVERTER)line.getColumnOrDefault("CONVERTER")).getName();
           ByteToCharConverter byte2char =
              ByteToCharConverter.getInstance(cn);
           rec.put(name,byte2char.getString(CharToByteConverter.CP1250.getBytes(s)));
        }
     }
     else
       rec.removeField(name);
   }
   return rec;
}

public ReadOnlyRecord getSystemRecord(String tabname) {
	return getSystemRecord(tabname, false);
}

public void  putSystemRecord(String tabname, ReadOnlyRecord r, boolean local) {
   Record rec = new Record(r);
// convert string fields with the column converter, drop fields unknown to the tabdef
   TabDefinitionBlock tabDef = Application.app.getTabDefinitionBlock(tabname);
   ReadOnlyArray arr = rec.getFields();
   for (int i = 0; i < arr.getSize(); i++) {
     String name = arr.getString(i);
     ConfigTableLine line = tabDef.tryGetTableLine(name);
     if (line != null) {
        Object o = rec.get(name); 
        if (o instanceof String) {
           String s = (String)o;
           String cn = ((ConfigTableFieldCONVERTER)line.getColumnOrDefault("CONVERTER")).getName();
           CharToByteConverter char2byte = 
              CharToByteConverter.getInstance(cn);
           rec.put(name,ByteToCharConverter.CP1250.getString(char2byte.getBytes(s)));
       }
     }
     else
       rec.removeField(name);
   }
   // The converted record goes through put, so a local write also updates the cache and skips an
   // unchanged value.
   put("Sys_" + tabname, rec, local);
}

public void putSystemRecord(String tabname, ReadOnlyRecord r) {
	putSystemRecord(tabname, r, false);
}

/**
 * Casts the stored value: a name holding a non-record value throws ClassCastException, and a
 * missing one gives null.
 */
public ReadOnlyRecord getParam(String name, boolean local) {
	return (ReadOnlyRecord)get(name,local);
}

public ReadOnlyRecord getParam(String name) {
	return getParam(name , false);
}

public ReadOnlyArray getArray(String name, boolean local) {
	return (ReadOnlyArray)get(name,local);
}

public void putArray(String name, ReadOnlyArray value, boolean local) {
	put(name,value,local);
}

public void putArray(String name, ReadOnlyArray value) {
	putArray(name, value, false);
}

public ReadOnlyArray getArray(String name) {
	return getArray(name, false);
}

public void putParam(String name, ReadOnlyRecord r, boolean local) {
	put(name,r,local);
}

public void putParam(String name, ReadOnlyRecord r) {
	putParam(name, r, false);
}

/**
 * Clears ParamsTranslateEngine's static cache, the local values and the user-tree flag, so the
 * next local access rereads the database and checks USERS.<user> again.
 */
public void clearNamesCache() {
	ParamsTranslateEngine.clearCache();
	cache = new LocalParamsCache();
	userTreeWritten = false;
}
}
