/*
 * Reads and writes printout files in the Config text format, each holding the printout under "rec"
 * next to descriptive fields. getRealRecord parses a file once and caches the result by name, so
 * the load methods for record, description, version, author, date and so on can be called one
 * after another without parsing again. A missing, unparsable, incomplete or too new file yields a
 * placeholder whose printout is named "Nothing" and whose desc tells what went wrong. save lets
 * the user edit the descriptive fields, carrying over those of the last loaded file, and writes
 * the result. compressRecord and decompressRecord keep pages beyond a configured limit gzipped in
 * memory.
 */
package qline.qtenberg;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.config.BasicTokenizer;
import qline.config.Config;
import qline.config.LineBreaker;
import qline.config.Tokenizer;
import qline.io.BufferedOutputStream;
import qline.io.File;
import qline.io.GZIPInputStream;
import qline.io.GZIPOutputStream;
import qline.io.InputStreamUnicodeReader;
import qline.io.MemoryOutputStream;
import qline.io.OutputStream;
import qline.io.OutputStreamUnicodeWriter;
import qline.io.OutputStreamWriter;
import qline.io.Writer;
import qline.io.java.JavaOutputStream;
import qline.qwindows.MessageWindow;
import qline.recordedit.RecordEditWindow;
import qline.scm.ModalParent;

/** reads and writes printout files
 */
public class QtIO {
	public static final String SAVEREC="recInfo";
	public static final String SAVE_DIR_FIELD="saveDir";
	public static final String EXTENSION_FIELD="qtExtension";
	public static final String FIELD_REC="rec";
	public static final String FIELD_DESC="desc";
	public static final String FIELD_VER="ver";
	public static final String FIELD_LASTMOD="lastMod";
	public static final String FIELD_MODS="mods";
	public static final String FIELD_UWAGI="uwagi";
	public static final String FIELD_AUTHOR="author";
	public static final String FIELD_FILENAME="filename";
	
	/**
	 * Read when the object is built; a missing config field is reported through Basic.error.
	 */
	private String saveDir=getConfigString(SAVE_DIR_FIELD);
	private String extension;
	
	/**
	 * in order not to parse the same file twice when loading it
	 * we store the last parsed file.
	 * These fields keep this data.
	 */
	private Record currRec; // result
	private String currName; // filename

	/**
	 * Creates the save directory if it does not exist yet.
	 */
	public QtIO() {
		File f=new File(saveDir);
		if(!f.exists()) f.mkdirs();
		extension=getConfigString(EXTENSION_FIELD);
	}
	
	private String getConfigString(String field) {
		String res=QtConst.getConfigRecord().getString(field);
		if(res==null) Basic.error("No field '"+field+"' found in qtenberg.txt");
		return res;
	}
	/** this method is like loadRecord,
	 * but it is separated for optimalization so that we can call loadRecord
	 * without parsing file twice
	 */
	private Record getRealRecord(String filename) {
		// Only a repeat of the same non-null name hits the cache, so a file changed on disk since
		// the last load is not reread.
		if(filename!=null && filename.equals(currName)) return currRec;
		
		Record r=null;
		// Placeholder returned for every failure, with desc overwritten to describe the specific
		// problem.
		Record x=new Record();
		Record nothing=new Record();
		nothing.put(QtConst.PARAM_NAME,"Nothing");
		x.put(FIELD_REC,nothing);
		x.put(FIELD_DESC,"Nieznany b\u0142\u0105d podczas zaczytywania wydruku");
		x.put("ver",1.18);
		r=x;
		String fname=filename;
		File f=new File(fname);
		if(!f.exists()) {
			x.put(FIELD_DESC,"Brak podanego pliku z wydrukiem:\n"+filename);
		}else {
			try {
				Tokenizer tmptok=null;
				// First tries the unicode tokenizer and, on any failure, the plain file tokenizer;
				// a second failure falls to the outer catch.
				try {
					tmptok=Config.openUnicodeTokenizer(fname);
					r=Basic.deepCopyToRecord((FinalRecord)Config.read(tmptok));
					tmptok.dispose();
				}catch(Throwable e) {
					e.printStackTrace();
					if(tmptok!=null) tmptok.dispose();
					tmptok=Config.openFileTokenizer(fname);
					try {
						r=Basic.deepCopyToRecord((FinalRecord)Config.read(tmptok));
					} finally {
						tmptok.dispose();
					}
				}
				if(r.getRecord(FIELD_REC)==null) {
					x.put(FIELD_DESC,QtConst.translate("Ten plik QLine nie posiada p\u00f3l wymaganych przez Q-Tenberg'a !"));
					r=x;
				}
				// Newer files are rejected: ver 2.0 orders as 2000 > 1018, while 1.2 orders as
				// 1002 and is accepted.
				if(order(r.getDouble(FIELD_VER,1))>order(1.18)) {
					x.put(FIELD_DESC,QtConst.translate("Ten wydruk zrobiony jest w Qtenbergu wersji:")+r.getDouble(FIELD_VER,1)+QtConst.translate(", podczas gdy aktualna to:")+1.18+QtConst.translate("Musisz zaopatrzy\u0107 si\u0119 w nowsz\u0105 wersj\u0119 Qtenberga !"));
					r=x;
				}
			}catch(Exception e) {
				e.printStackTrace();
				x.put(FIELD_DESC,QtConst.translate("To nie jest prawid\u0142owy plik z wydrukiem formatu Q-Tenberg"));
			}
		}
		// Failures are cached too, so later load calls for the same name return the placeholder.
		currRec=r;
		currName=filename;
		return r;
	}
	public ReadOnlyRecord loadRecord(String filename) {
		Record r=getRealRecord(filename);
		// A file without ver counts as 1.0 (order 1000 < 1003), so its buffer ids get copied to
		// the preferred ids.
		return translateToNewVersion((Record)r.getRecord(FIELD_REC),r.getDouble(FIELD_VER,1));
	}
	public String loadDescription(String filename) {
		return getRealRecord(filename).getString(FIELD_DESC,"");
	}
	public double loadVersion(String filename) {
		// Defaults to 0 here, unlike the 1 used by loadRecord and the version check.
		return getRealRecord(filename).getDouble(FIELD_VER,0);
	}
	public String loadAuthor(String filename) {
		return getRealRecord(filename).getString(FIELD_AUTHOR,"");
	}
	public String loadUwagi(String filename) {
		return getRealRecord(filename).getString(FIELD_UWAGI,"");
	}
	public String loadMods(String filename) {
		return getRealRecord(filename).getString(FIELD_MODS,"");
	}
	/**
	 * lastMod is a day number (Date.getDayNumber); a missing one gives 1970.01.01.
	 */
	public String loadDate(String filename) {
		Date d=new Date(getRealRecord(filename).getLong(FIELD_LASTMOD,0));
		return d.toString();
	}
	
	/**
	 * lets the user edit the description fields, then saves the printout
	 */
	public boolean save(ModalParent mp,String filename,ReadOnlyRecord rec,String desc) {
		// Fields carried from the last loaded file replace the desc argument; cancelling the edit
		// window returns false.
		Record r=new Record();
		r.put(FIELD_DESC,desc);
		r.put(FIELD_VER,1.18);
		r.put(FIELD_FILENAME,filename);
		if(currRec!=null && !currRec.getRecord(FIELD_REC).getString(QtConst.PARAM_NAME).equals("Nothing")) {
			r.put(FIELD_AUTHOR,currRec.get(FIELD_AUTHOR));
			r.put(FIELD_DESC,currRec.get(FIELD_DESC));
			r.put(FIELD_MODS,currRec.get(FIELD_MODS));
			r.put(FIELD_UWAGI,currRec.get(FIELD_UWAGI));
		}
		ReadOnlyRecord r2=RecordEditWindow.runRecordEdit(null,mp,"QT_SAVE_DESCRIPTION",r,RecordEditWindow.EDIT_STATUS_INSERT);
		if(r2==null) return false;
		// The user may change the target file name in the edit window.
		filename=r2.getString(FIELD_FILENAME);
		r=new Record(r2);
		// lastMod is stored as today's day number, matching what loadDate reads.
		r.put(FIELD_LASTMOD,Date.getCurrent().getDayNumber());
		r.put(FIELD_REC,rec);
		try {
			return save(filename,r);
		}catch(Throwable e) {
			// Write failures are shown to the user and end in false rather than an exception.
			Application.app.messageBox(null,QtConst.translate("B\u0142\u0105d"),QtConst.translate("Wyst\u0105pi\u0142 b\u0142\u0105d podczas zachowywania wydruku do pliku \""+filename+"\"."),MessageWindow.STYLE_OK);
		}
		return false;
	}
	/**
	 * The writer is disposed even when writing throws; the exception then reaches the public save.
	 */
	private boolean save(String name,ReadOnlyRecord realRecord) {
		File f=new File(name);
		OutputStream out=f.openOutputStream(false);
		Writer wri=new OutputStreamUnicodeWriter(new BufferedOutputStream(out));
		try {
			Config.writeObject(wri,realRecord);
			wri.flush();
		} finally {
			wri.dispose();
		}
		return true;
	}

	/**
	 * Prints the record in Config format to standard output.
	 */
	public void writeRecord(ReadOnlyRecord r) {
		OutputStream out=new JavaOutputStream(System.out,false);
		Writer w=new OutputStreamWriter(out);
		Config.writeObject(w,r);
		w.close();
	}

	public String getDefaultPath() {
		return saveDir;
	}

	public String getMask() {
		return "*"+extension;
	}
	/**
	 * Files older than version 1.3 get the buffer id copied to the preferred id. The digits after
	 * the point are the minor version, so 1.18 is newer than 1.3.
	 */
	public Record translateToNewVersion(Record r,double version) {
		if (order(version)>order(1.18)) return r;
		if (order(version)<order(1.3)) copyFields(r,QtConst.PARAM_BUFFER_ID,QtConst.PARAM_BUFFER_PREFFERED_ID);
		return r;
	}
	/**
	 * A version saved as a double, as a number that orders as versions do: 1.3 gives 1003 and 1.18
	 * gives 1018.
	 */
	private static int order(double version) {
		String s=Double.toString(version);
		return (int)version*1000+Integer.parseInt(s.substring(s.indexOf('.')+1));
	}
	/**
	 * Copies the field in this record, in every nested record field, and in each non-null entry of
	 * the kids array.
	 */
	private void copyFields(Record r,String originName,String destName) {
		if (r.hasField(originName)) r.put(destName,r.get(originName));
		ReadOnlyArray fields=r.getFields();
		for (int i=0;i<fields.getSize();i++) {
			Object o=r.get(fields.getString(i));
			if (o!=null && o instanceof Record) copyFields((Record)o,originName,destName);
		}
		if (r.hasField(QtConst.PARAM_KIDS)) {
			Array kids=(Array)r.get(QtConst.PARAM_KIDS);
			for (int i=0;i<kids.getSize();i++) {
				Record kid=(Record)kids.get(i,null);
				if (kid!=null) copyFields(kid,originName,destName);
			}
		} else return;
	}
	/**
	 * Takes either a record, returned as is, or the MemoryOutputStream made by compressRecord.
	 */
	public ReadOnlyRecord decompressRecord(Object o) {
		if (o instanceof ReadOnlyRecord) return (ReadOnlyRecord)o;
		MemoryOutputStream outs=(MemoryOutputStream)o;
		Tokenizer tok=new BasicTokenizer(new InputStreamUnicodeReader(new GZIPInputStream(outs.createInputStream())));
		return (FinalRecord)Config.read(tok);
	}
	public Object compressRecord(ReadOnlyRecord r,int pageNumber) {
		// Pages up to the configured limit stay plain records: with a limit of 5, page 5 stays a
		// record and page 6 is compressed.
		if (pageNumber<=QtConst.getConfigRecord().getInt("uncompressedPagesLimit")) return r;
		MemoryOutputStream outs=new MemoryOutputStream();
		Writer wri=new OutputStreamUnicodeWriter(new GZIPOutputStream(outs));
		Config.writeObject(wri,r,0,new CompactLineBreaker());
		wri.close();
		return outs;
	}
	/**
	 * Writes no indentation, keeping the compressed text smaller.
	 */
	private class CompactLineBreaker extends LineBreaker {
		@Override
		public void writeIndent(Writer out,int indent){
		}
	}
}
