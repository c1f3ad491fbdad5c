/*
 * Reads a DBF file record by record. openDBF returns the stream, readHeader fills dbfHeader,
 * readStructure reads the field descriptors and moves to the first record, and readDBFRec is then
 * called once per record. Each step relies on the stream position the previous one left. dbfHeader
 * and dbfStructure carry state between calls: F_FIELDS, F_OFFSET and F_RECSIZE from readHeader
 * drive readStructure, which adds F_REC_RESERVED for readDBFRec. Bytes become characters through
 * the supplied ByteToCharConverter, and readMemoHeader, setBlock and readBlock work in 512-byte
 * blocks.
 */
package qline.misc.dbf;

import qline.application.SimpleProgressBar;
import qline.basics.Array;
import qline.basics.Date;
import qline.basics.FinalRecord;
import qline.basics.Record;
import qline.io.ByteToCharConverter;
import qline.io.EOFException;
import qline.io.FileInputStream;
import qline.io.IOException;
import qline.scm.ModalParent;

public class DBFImportKreator {

	public Record dbfHeader;
	/**
	 * Field descriptors from readStructure, one FinalRecord each keyed NAME, TYPE, LEN and DEC, in
	 * file order. readDBFRec uses them to split each record into values.
	 */
	public Array dbfStructure;
	private ByteToCharConverter btctable;
	private ModalParent mp;
	/**
	 * Values of the first byte of each record. readDBFRec stores that byte under FLD_REC_DELETED.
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
	
	public DBFImportKreator(ModalParent mp,ByteToCharConverter btctable) {
		this.mp=mp;
		this.btctable=btctable;
		this.dbfHeader = new Record();
		this.dbfStructure = new Array();
		}
	
	/**
	 * Joins path and name with no separator. On failure it throws DBFException instead of
	 * returning null, and the caller must dispose the returned stream.
	 */
	public FileInputStream openDBF(String path,String name) {
		FileInputStream dbIn = null;
		try {
			dbIn = new FileInputStream(path+name);
			} 
		catch(IOException e) {
			dbIn=null;
			throw new DBFException("Plik '"+path+name+"' nie nie zosta\u0142 otwarty");
			} 
		return dbIn;
		}

		public FileInputStream openDBF(String file) {
		FileInputStream dbIn = null;
		try {
			dbIn = new FileInputStream(file);
			} 
		catch(IOException e) {
			dbIn=null;
			throw new DBFException("Plik '"+file+"' nie nie zosta\u0142 otwarty");
			}
		return dbIn;
		}
		
		
	/**
	 * Reads the 32-byte header into a fresh dbfHeader and derives F_FIELDS from the header length.
	 * Returns false only on EOFException, which leaves dbfHeader partly filled.
	 */
	public boolean readHeader(FileInputStream dbIn) {
		boolean lOk = false;
		this.dbfHeader = new Record() ;
		long nRecs;
		int nOffset;
		byte[] headerBytes;
		headerBytes = new byte[4]; 
		try {
			dbIn.readFully(headerBytes);
			this.dbfHeader.put("F_VERSION",headerBytes[0]);
			this.dbfHeader.put("F_YEAR"   ,headerBytes[1]);
			this.dbfHeader.put("F_MONTH"  ,headerBytes[2]);
			this.dbfHeader.put("F_DAY"    ,headerBytes[3]);
			nRecs = dbIn.readInt();
			this.dbfHeader.put("F_RECORDS",nRecs);
			nOffset = dbIn.readShort();
			this.dbfHeader.put("F_OFFSET",nOffset);
			// Uses integer division: offset 130 (3 fields plus the 34 extra bytes DBFExport
			// counts) gives 4, stays 4 because 128 < 130, and F_FIELDS becomes 3. An offset of
			// exactly 128 drops to 3 here and then to 2.
			long nFields = new Double(nOffset/32).longValue();
			if (nFields*32 >= nOffset) {
				nFields--;
				}
			// od liczby pol odejmuje jeszcze jedno
			this.dbfHeader.put("F_FIELDS",nFields-1);
			int nRecSize = dbIn.readShort();
			this.dbfHeader.put("F_RECSIZE",nRecSize);
			// Reading and dropping the 20 reserved bytes leaves the stream at the first field
			// descriptor.
			headerBytes = new byte[20];   
			dbIn.readFully(headerBytes);
			lOk = true;
			} 
		catch (EOFException e) { 
			lOk = false; 
			}
		return lOk;
		}
	
	/**
	 * Consumes one 512-byte block (a 4-byte block count plus 508 bytes) from wherever the stream
	 * stands, and stores F_MEMO_BLOCKS in dbfHeader.
	 */
	public boolean readMemoHeader(FileInputStream dbIn) {
		boolean lOk=false;
		long nBlocks;
		try {
			nBlocks = dbIn.readInt();
			this.dbfHeader.put("F_MEMO_BLOCKS",nBlocks);
			byte[] memoBytes = new byte[508];   
			dbIn.readFully(memoBytes);
			lOk = true;
			} 
		catch (EOFException e) { 
			lOk = false; 
			}
		return lOk;
		}
	
	/**
	 * Keeps letters, digits, '_', '-' and space, and turns every other character into a space.
	 */
	private char dobryZnak(char znak) {
		char wynik=' ';
		if ((new Character(znak)).isLetterOrDigit(znak) | new Character(znak).equals(new Character('_')) |
			new Character(znak).equals(new Character('-')) | new Character(znak).equals(new Character(' '))) wynik=znak;
		return wynik;
		}

	
	/**
	 * Needs readHeader first, because F_FIELDS sets the descriptor count and F_OFFSET and
	 * F_RECSIZE set the skip and the reserved size.
	 */
	public boolean readStructure(FileInputStream dbIn) {
		boolean lOk = false;
		this.dbfStructure = new Array();
		byte[] buf;
		Record pole = new Record();
		
		String cFldName;
		String cFldType;
		int nFldLen;
		int nFldDec;
		boolean lCzytaj;
		boolean lDodaj;
		long iFieldsSize = 0;
		try {
			lCzytaj=true;
			int nType;
			for (int k = 0; k < this.dbfHeader.getLong("F_FIELDS",0); k++) {
				cFldName = "";
				lDodaj=true;
				// All 10 name bytes are read every time. The first character that dobryZnak turns
				// into a space ends the name, so zero padding or an embedded space cuts it off
				// there.
				for (int i = 1; i <= 10; i++) {
					int nField = dbIn.read();
					char znak;
					if (lCzytaj) {
						znak=this.btctable.getChar(nField);
						znak=this.dobryZnak(znak);
						if (znak == ' ') lDodaj=false;
						if (lDodaj) cFldName += znak;
						}
					}
				if (lCzytaj) {
					pole.put("NAME",cFldName);
					// Skips the byte after the name, then reads the type byte. An unknown type
					// leaves cFldType empty, so readDBFRec stores nothing for that field.
					dbIn.read();
					nType = dbIn.read();
					cFldType = "";
					if (nType == this.DBF_FIELD_TYPE_C) cFldType = "C";
					else if (nType == this.DBF_FIELD_TYPE_D) cFldType = "D";
					else if (nType == this.DBF_FIELD_TYPE_L) cFldType = "L";
					else if (nType == this.DBF_FIELD_TYPE_M) cFldType = "M";
					else if (nType == this.DBF_FIELD_TYPE_N) cFldType = "N";
					// Reads the rest of the 32-byte descriptor: 4 skipped bytes, the length, the
					// decimal count (kept only for N), then 14 skipped bytes (10+1+1+4+1+1+14).
					buf = new byte[4]; 
					dbIn.read(buf);
					nFldLen = dbIn.read();
					nFldDec = 0;
					if (cFldType.equals("N")) nFldDec = dbIn.read();
					else dbIn.read();
					iFieldsSize += nFldLen;
					buf = new byte[14]; 
					dbIn.read(buf);
					pole.put("NAME",cFldName);
					pole.put("TYPE",cFldType);
					pole.put("LEN" ,nFldLen);
					pole.put("DEC" ,nFldDec);
					// Entries with empty names are added with no type, so readDBFRec reads their
					// bytes in place but stores no value for them.
					if (cFldName.trim().equals("")) pole.put("TYPE","");
					this.dbfStructure.add(pole.makeFinal());
					}
				}
			lOk = true;
			// przejscie na poczatek rekordow wg F_OFFSET
			while (dbIn.getBytesRead() < this.dbfHeader.getLong("F_OFFSET",0)) dbIn.read();
			// Record bytes not covered by the flag byte and the field lengths, which readDBFRec
			// skips after each record. F_RECSIZE 40 with fields of 10, 8 and 12 leaves 40-1-30 =
			// 9.
			int iRecRecerved = new Long(this.dbfHeader.getLong("F_RECSIZE",0)-1-iFieldsSize).intValue()  ;
			this.dbfHeader.put("F_REC_RESERVED",iRecRecerved);
		} catch (EOFException e) { 
			lOk = false; }
		return lOk;
		}

	/**
	 * A record with no flag reads as 0 and counts as not deleted; only DBF_REC_DELETED counts as
	 * deleted.
	 */
	public boolean isDeleted(FinalRecord fr) {
		if (fr.getInt(FLD_REC_DELETED,0)==this.DBF_REC_DELETED) return true;
		return false;
		}


	/**
	 * Reads the flag byte, then exactly LEN bytes for each structure entry whatever its TYPE, so
	 * the stream stays aligned even for fields that store no value.
	 */
	public Record readDBFRec(FileInputStream dbIn) {
		Record rec = new Record();
		int iDel = dbIn.read();
		boolean lDeleted = (iDel==this.DBF_REC_DELETED);
		// Keeps the raw flag byte, which lets a record read here be handed to
		// DBFExport.writeDBFRec with its deletion state.
		rec.put(FLD_REC_DELETED,iDel);
		FinalRecord pole;
		String cFldName;
		String cFldType;
		long nFldLen;
		int nFldDec;
		String cValue;
		int byteValue;
		char znak;
		for (int i = 0; i < this.dbfStructure.getSize(); i++) {
			pole = this.dbfStructure.getFinalRecord(i);
			cFldName = pole.getString("NAME","");
			cFldType = pole.getString("TYPE","");
			nFldLen = pole.getLong("LEN",0);
			nFldDec = pole.getInt("DEC",0);
			cValue = "";
			for (int k = 1; k <= nFldLen; k++) {
				byteValue = dbIn.read();
				znak=this.btctable.getChar(byteValue);
				cValue = cValue+znak;
			}
			
			if (cFldType.equals("C")) {
				rec.put(cFldName, cValue.trim());
				}
			else if (cFldType.equals("D")) {
				// A blank date becomes null. Any other date is parsed as YYYYMMDD and stored as a
				// day number, the form DBFExport writes back.
				if (cValue.trim().equals("")) rec.put(cFldName,null);
				else rec.put(cFldName,new Date(cValue,"YYYYMMDD").getDayNumber());
				}
			else if (cFldType.equals("L")) {
				// A blank logical becomes "F", and any other value keeps its raw, untrimmed
				// characters.
				if (cValue.trim().equals("")) rec.put(cFldName,"F");
				else rec.put(cFldName,cValue);
				}
			else if (cFldType.equals("M")) {
				if (cValue.trim().equals("")) rec.put(cFldName,null);
				else {
					// Stores the memo block number as a long. Text that is not a whole number
					// throws NumberFormatException.
					long nBlok = new Long(cValue.trim());
					rec.put(cFldName,nBlok);
					}
				}
			else if (cFldType.equals("N")) {
				if (cValue.trim().equals("")) rec.put(cFldName,null);
				else {
					// A positive DEC gives a Double, otherwise a Long, so "   42.50" with DEC 2
					// becomes 42.5. Text that does not parse throws NumberFormatException.
					if (nFldDec > 0) {
						double nValue = new Double(cValue.trim());
						rec.put(cFldName,nValue);
						}
					else {
						long nValue = new Long(cValue.trim());
						rec.put(cFldName,nValue);
						}
					}
				}
			}
		// Skips F_REC_RESERVED bytes so the next call starts at the next record's flag byte.
		dbIn.read(new byte[dbfHeader.getInt("F_REC_RESERVED",0)]);
		return rec;
		}

	/**
	 * Reads and drops whole 512-byte blocks until the count reaches iDestination. Position 1 with
	 * destination 4 reads 3 blocks, and nothing is read when iPosition is already at or past it.
	 */
	public long setBlock(FileInputStream dbIn,long iDestination,long iPosition) {
		while (iPosition < iDestination) {
			dbIn.read(new byte[512]);
			iPosition++;
		}
		return iDestination;
	}

	/**
	 * Reads whole 512-byte blocks until one contains byte 26. Text stops there, but the rest of
	 * that block is still consumed, so the stream ends on a block boundary. Byte 13 becomes a
	 * newline.
	 */
	public String readBlock(FileInputStream dbIn, long iPosition) {
		
		String cValue = "";

		boolean lKoniec;
		boolean lFinito = false;
		while (!lFinito) {
			for (int k = 1;k<=512;k++) {
				int byteValue = dbIn.read();
				if (byteValue == 26) lKoniec=true;
				else lKoniec=false;
				if (lKoniec) lFinito=true;
				if (!lFinito) {
					if (byteValue == 13) {
						cValue += "\n";
					} else {
						char znak = this.btctable.getChar(byteValue);
						cValue += znak;
					}
				}
			}
			++iPosition;
		}
		return cValue;
	}

	public void run() {
		// Reads a fixed relative file and advances a progress bar once per record; the returned
		// records are not kept.
		FileInputStream dbIn = this.openDBF("DBF/","trkart.dbf");
		try {
			if (this.readHeader(dbIn)) {
				this.readStructure(dbIn);
				SimpleProgressBar spb = new SimpleProgressBar(this.mp,"Import dbf",this.dbfHeader.getLong("F_RECORDS",0),true);
				spb.run();
				try {
					for (long nRecords = 0; nRecords < this.dbfHeader.getLong("F_RECORDS",0); nRecords++) {
						this.readDBFRec(dbIn);
						spb.inc();
						}
					}
				finally {
					// The nested finally blocks stop the bar and dispose the stream even when a
					// read throws.
					spb.stop();
					}
				}
			}
		finally {
			dbIn.dispose();
			}
		}
}
