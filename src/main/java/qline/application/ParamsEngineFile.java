/*
 * Keeps parameters in one text file read and written through Config, holding the whole tree in
 * memory as the record all. The constructor parses the file if it exists and makes every nested
 * record and array mutable with translateIt; reads then come only from memory. Each put writes a
 * copy of the tree with the new value to the file and only then replaces all.
 */
package qline.application;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.Config;
import qline.config.Tokenizer;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.OutputStream;
import qline.io.OutputStreamWriter;
import qline.io.Writer;

public class ParamsEngineFile implements ParamsEngineAbstract {

private ReadOnlyRecord all;	
private String fileName;	

public ParamsEngineFile(String fileName) {
	this.fileName = fileName;
	File f = new File(fileName);
	if (f.exists()) {
		Tokenizer tok = Config.openFileTokenizer(fileName);
		// Config.read must return a FinalRecord here, or the cast fails.
		all = translateIt((FinalRecord)Config.read(tok));
		tok.dispose();
	}
	else
		all = new Record();
}

public ReadOnlyRecord getParam(String name) {
	return all.getRecord(name);
}

public ReadOnlyArray getArray(String name) {
	return all.getArray(name);
}

public ReadOnlyRecord getAll() {
	return all;
}

/**
 * The file is deleted and written anew on every put, so the cost grows with the whole tree, not
 * with the changed value.
 */
public void put(String name, Object o) {
	Record n = new Record(all);
	n.put(name, o);
	File f = new File(fileName);
	f.delete();
	f = new File(fileName);
	OutputStream out = f.openOutputStream(false);
	Writer wri = new OutputStreamWriter(new BufferedOutputStream(out));
	Config.writeObject(wri, n);
	wri.close();
	all = n;
}

public void putParam(String name, ReadOnlyRecord r) {
	put(name, r);
}

/**
 * Recursively turns final records and arrays into mutable Record and Array objects, leaving other
 * values as they are.
 */
public Record translateIt(ReadOnlyRecord fr) {
	Record r = new Record(fr);
	for(int i = 0; i < r.getFields().getSize(); i++) {
		String name = r.getFields().getString(i);
		Object o = r.get(name);
		// replaced in place: removing and putting again moved the field to the end, and the
		// field after it was skipped
		if (o instanceof FinalRecord) {
			r.put(name,translateIt((FinalRecord)o));
		}
		else if (o instanceof FinalArray) {
			r.put(name,translateIt((FinalArray)o));					
		}
	}
	return r;
}

public Array translateIt(ReadOnlyArray fr) {
	Array r = new Array(fr);
	for(int i = 0; i < r.getSize(); i++) {
		Object o = r.get(i);
		if (o instanceof FinalRecord) {
			r.put(i,translateIt((FinalRecord)o));
		}
		else if (o instanceof FinalArray) {
			r.put(i,translateIt((FinalArray)o));					
		}
	}
	return r;
}

}
