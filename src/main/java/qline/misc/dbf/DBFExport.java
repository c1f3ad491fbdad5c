/*
 * Writes a DBF file from records. A caller opens the output with createDBF, sets the field list
 * with setStructure, then calls writeHeader(int), writeStructure, writeDBFRec once per record, and
 * finally dispose. All of these share the dbOut stream and the dbfStructure list, so each write
 * needs a successful createDBF, and the header and structure steps need the structure to be set
 * first. Each structure entry is a FinalRecord keyed by Q_NAME, Q_TYPE, DB_TYPE, DB_LEN and
 * DB_DEC. Text becomes bytes through the supplied CharToByteConverter.
 */
package qline.misc.dbf;

import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.Money;
import qline.basics.Record;
import qline.io.CharToByteConverter;
import qline.io.EOFException;
import qline.io.FileOutputStream;
import qline.io.IOException;
import qline.scm.ModalParent;

public class DBFExport {
	
	public Record dbfHeader;
	/**
	 * One FinalRecord per output column, in file order. Q_NAME and Q_TYPE describe the source
	 * value, and DB_TYPE, DB_LEN and DB_DEC describe the DBF column. It stays null until
	 * setStructure is called.
	 */
	public Array dbfStructure;
	private CharToByteConverter ctbtable;
	private ModalParent mp;
	private FileOutputStream dbOut = null;
	/**
	 * Flag byte values written first in each record. The record key FLD_REC_DELETED selects which
	 * one is written.
	 */
	public final  int DBF_REC_DELETED = 42;
	public final  int DBF_REC_NOTDELETED = 32;
	public final String FLD_REC_DELETED = "DBF_REC_DELETED";
	private final int DBF_RECORDS_MARK = 13;
	private final int DBF_FIELD_TYPE_C = 67;
	private final int DBF_FIELD_TYPE_D = 68;
	private final int DBF_FIELD_TYPE_L = 76;
	private final int DBF_FIELD_TYPE_M = 77;
	private final int DBF_FIELD_TYPE_N = 78;
	private final int DBF_VERSION = 3;
	private final int DBF_FLAGS = 7;
	
	/**
	 * Keys read from each structure entry. Q_TYPE matters only for N columns, where "long" or
	 * "double" chooses the number format.
	 */
	public static final String Q_TYPE = "Q_TYPE";
	public static final String Q_NAME = "Q_NAME";
	public static final String Q_LEN = "Q_LEN";
	public static final String DB_TYPE = "DB_TYPE";
	public static final String DB_LEN = "DB_LEN";
	public static final String DB_DEC = "DB_DEC";
	
	public DBFExport(ModalParent mp,CharToByteConverter ctbtable) {
		this.mp=mp;
		this.ctbtable=ctbtable;
		this.dbfHeader = new Record();
		this.dbfStructure = null;
		}
	
	/**
	 * Joins path and name with no separator, so path must end with one. On failure dbOut is set to
	 * null before DBFException is thrown. The returned stream is the same one that later writes
	 * use.
	 */
	public FileOutputStream createDBF(String path,String name) {
		try {
			this.dbOut = new FileOutputStream(path+name,false);
		} catch(IOException e) { 
			this.dbOut = null;
			throw new DBFException("Plik '"+path+name+"' nie zosta\u0142 stworzony");
		}
		return this.dbOut;
	}

	public FileOutputStream createDBF(String file) {
		try {
			this.dbOut = new FileOutputStream(file,false);
		} catch(IOException e) { 
			this.dbOut = null;
			throw new DBFException("Plik '"+file+"' nie zosta\u0142 stworzony");
		}
		return this.dbOut;
	}

	/**
	 * Needs a successful createDBF first; otherwise dbOut is null and this call throws
	 * NullPointerException.
	 */
	public void dispose() {
		this.dbOut.dispose();
		}
		
	public void setStructure(Array structure) {
		this.dbfStructure=structure;
		}
	
	/**
	 * Writes the 32-byte file header: version and date bytes, the record count as an int, header
	 * length and record length as shorts, then reserved bytes. Each value is narrowed by a cast to
	 * its byte or short width. Returns false only when the stream throws EOFException.
	 */
	public boolean writeHeader(FinalRecord header) {
		boolean result = false;
		try {
			this.dbfHeader = new Record();
			byte[] headerBytes;
			headerBytes = new byte[4];
			headerBytes[0] = (byte)header.getInt("F_VERSION");   
			headerBytes[1] = (byte)header.getInt("F_YEAR");   
			headerBytes[2] = (byte)header.getInt("F_MONTH");   
			headerBytes[3] = (byte)header.getInt("F_DAY");   
			this.dbOut.write(headerBytes); 
			this.dbOut.writeInt(header.getInt("F_RECORDS"));
			this.dbOut.writeShort((short)header.getInt("F_OFFSET"));
			this.dbOut.writeShort((short)header.getInt("F_RECSIZE"));
			// Twenty zero bytes bring the header to 4+4+2+2+20 = 32 bytes.
			headerBytes = new byte[20];  
			this.dbOut.write(headerBytes);   
			result = true;
			} 
		catch (EOFException e) {result=false;}
		return result;
		}

	/**
	 * Builds the header values from dbfStructure and the current date, keeping the year as two
	 * digits, then writes them through writeHeader(FinalRecord).
	 */
	public boolean writeHeader(int recordCnt) {
		FinalRecord header;
		this.dbfHeader = new Record();
		this.dbfHeader.put("F_VERSION",this.DBF_VERSION);
		this.dbfHeader.put("F_YEAR",Date.getCurrent().getYear()%100);
		this.dbfHeader.put("F_MONTH",Date.getCurrent().getMonth());
		this.dbfHeader.put("F_DAY",Date.getCurrent().getDay());
		this.dbfHeader.put("F_RECORDS",recordCnt);
		// Counts the 32-byte header, 32 bytes per field descriptor and the two bytes
		// writeStructure adds after them. For example, 3 fields give 3*32+34 = 130, which is
		// exactly the number of bytes written before the first record.
		this.dbfHeader.put("F_OFFSET",(this.dbfStructure.getSize()*32)+31+1+1+1);
		short recSize=0;
		for(int n=0;n<this.dbfStructure.getSize();n++) {
			recSize+=((FinalRecord)this.dbfStructure.get(n)).getInt(DB_LEN,0);
			}
		// One extra byte is added for the flag that writeDBFRec writes before the field data, so
		// DB_LEN values 10, 8 and 12 give 31. A missing DB_LEN counts as 0, and the short sum
		// wraps past 32767.
		recSize++;
		this.dbfHeader.put("F_RECSIZE",recSize);
		header=this.dbfHeader.makeFinal();
		return this.writeHeader(header);
		}

	/**
	 * Writes one 32-byte descriptor per structure entry (10+1+1+4+1+1+1+13, counting each
	 * write(int) as one byte), then the record-area mark and one zero byte. Returns false only on
	 * EOFException.
	 */
	public boolean writeStructure() {
		boolean result = false;
		Record pole = new Record();
		long iFieldsSize = 0;
		try {
			byte[] buf;
			for (int k = 0; k < this.dbfStructure.getSize(); k++) {
				FinalRecord field = (FinalRecord)this.dbfStructure.get(k);
				String fldName = field.getString(Q_NAME);
				if (fldName.trim().equals("")) System.out.println("WARNING: Field name is empty");
				// Names are cut to 10 characters, and shorter names are zero-padded by character
				// count. An empty name only produces a warning and is still written as 10 zero
				// bytes.
				if (fldName.length() > 10) { 
					System.out.println("WARNING: Field name "+fldName+" is too long. Force it to 10");
					fldName = fldName.substring(0,10);
					}
				buf = this.ctbtable.getBytes(fldName);
				this.dbOut.write(buf);
				if (fldName.length() < 10) {
					this.dbOut.write(new byte[10-fldName.length()]);
					}
				this.dbOut.write(new byte[1]);
				// Matches C, D, L, M or N in either case. Any other DB_TYPE writes no type byte.
				if (field.getString(DB_TYPE).equalsIgnoreCase("C")) this.dbOut.write(this.DBF_FIELD_TYPE_C);
				if (field.getString(DB_TYPE).equalsIgnoreCase("D")) this.dbOut.write(this.DBF_FIELD_TYPE_D);
				if (field.getString(DB_TYPE).equalsIgnoreCase("L")) this.dbOut.write(this.DBF_FIELD_TYPE_L);
				if (field.getString(DB_TYPE).equalsIgnoreCase("M")) this.dbOut.write(this.DBF_FIELD_TYPE_M);
				if (field.getString(DB_TYPE).equalsIgnoreCase("N")) this.dbOut.write(this.DBF_FIELD_TYPE_N);
				this.dbOut.write(new byte[4]);
				// Length and decimal count go out one value per write; DB_DEC defaults to 0 when
				// absent.
				this.dbOut.write(field.getInt(DB_LEN));
				this.dbOut.write(field.getInt(DB_DEC,0));
				iFieldsSize += field.getInt(DB_LEN);
				this.dbOut.write(this.DBF_FLAGS);
				this.dbOut.write(new byte[13]);
				}
			// These two bytes are the final +1+1 that writeHeader(int) adds to F_OFFSET.
			this.dbOut.write(this.DBF_RECORDS_MARK);
			this.dbOut.write(new byte[1]);
			result = true;
			} 
		catch (EOFException e) {result = false;}
		return result;
		}
	
	/**
	 * A record is marked deleted whenever FLD_REC_DELETED holds a value other than 32, the live flag
	 * that DBFImportKreator stores; a record without it is live. Field bytes then follow in
	 * structure order.
	 */
	public void writeDBFRec(FinalRecord rec) {
		// flaga deleted
		if (rec.getInt(FLD_REC_DELETED,this.DBF_REC_NOTDELETED)==this.DBF_REC_NOTDELETED) this.dbOut.write(this.DBF_REC_NOTDELETED);
		else this.dbOut.write(this.DBF_REC_DELETED);
		String value;

		FinalRecord pole;
		String fldName;
		String fldQType;
		String fldType;
		long fldLen;
		int fldDec;
		int n;
		// Writes each column's bytes in structure order, looking up the record value under that
		// entry's Q_NAME.
		for(int i=0;i<this.dbfStructure.getSize();i++) {
			pole = (FinalRecord) this.dbfStructure.get(i);
			fldName = pole.getString(Q_NAME,"");
			fldQType= pole.getString(Q_TYPE,"");
			fldType = pole.getString(DB_TYPE,"");
			fldLen  = pole.getLong(DB_LEN ,0);
			fldDec  = pole.getInt (DB_DEC ,0);
			if (fldType.equalsIgnoreCase("C")) {
				value = rec.getString(fldName,"");
				// Text is cut, or space-padded on the right, to DB_LEN characters: "AB" in a
				// 5-wide column becomes "AB   ".
				if (value.length() > fldLen) value = value.substring(0,(int)fldLen);
				while (value.length() < fldLen) value = value+" ";
				this.dbOut.write(this.ctbtable.getBytes(value));
				}
			else if (fldType.equalsIgnoreCase("D")) {
				if (fldLen != 8) System.out.println("WARNING: Date length is NOT 8");
				// A missing value reads as -1 and gives eight spaces, and a stored -1 is handled
				// the same way. Any other day number is written as YYYYMMDD.
				if (rec.getLong(fldName,-1)==-1) this.dbOut.write(this.ctbtable.getBytes("        "));
				else this.dbOut.write(this.ctbtable.getBytes(Date.getStringRepresentation(rec.getLong(fldName,0),"YYYYMMDD")));
				}
			else if (fldType.equalsIgnoreCase("L")) {
				// L and M columns write no bytes, only a console message.
				System.out.println("ERROR: Type L NOT implemented!!!");
				}
			else if (fldType.equalsIgnoreCase("M")) {
				System.out.println("ERROR: Type M NOT implemented!!!");
				}
			else if (fldType.equalsIgnoreCase("N")) {
				Object obj=rec.get(fldName,null);
				// A null or missing value fills the column with DB_LEN spaces, and continue skips
				// the number formatting below.
				if(obj==null) {	
					value = "";
					for (n = 0;n < fldLen;n++) value = value+" ";
					this.dbOut.write(this.ctbtable.getBytes(value));
					continue;
					}
				value = null;
				// A long gets a '.' and DB_DEC zeros when DB_DEC is positive, so 42 with DB_DEC 2
				// becomes "42.00".
				if (fldQType.equalsIgnoreCase("long")) {
					value = Long.toString(rec.getLong(fldName,0));
					if (fldDec > 0) {
						value = value+".";
						for (n = 0;n <fldDec;n++) value += "0";
						}
				} else if (fldQType.equalsIgnoreCase("double")) {
					value = (new Money(rec.getDouble(fldName,0),fldDec)).toString('.');
					}
				// Right-aligns by adding spaces on the left, so "42.00" in an 8-wide column
				// becomes "   42.00". Padding never shortens, so a wider number is written at full
				// length.
				for (n = value.length(); n<fldLen;n++) value = " "+value;
				this.dbOut.write(this.ctbtable.getBytes(value));
				}
			}
	}
}
