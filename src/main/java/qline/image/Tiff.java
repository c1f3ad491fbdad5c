/*
 * Loads a little-endian TIFF file into a list of pages, merges two such documents into one
 * multi-page document, writes the result back as TIFF and exports single pages as BMP. The reading
 * constructor checks the header and walks the IFD chain, building one TiffPage per IFD from its
 * entries and the raw bytes that follow it up to the next IFD. While pages sit in memory, every
 * file offset they hold is relative to the start of their own IFD, so pages can be copied between
 * documents and moved. saveTiff turns these into absolute offsets by laying pages out one after
 * another from byte 8, writes them, then converts them back, so the relative form holds again
 * between calls.
 */
package qline.image;

import qline.basics.Array;
import qline.basics.Basic;
import qline.io.BinaryFile;
import qline.io.FileFormatException;
import qline.io.FileInputStream;
import qline.io.FileOutputStream;
import qline.io.InputStream;
import qline.io.OutputStream;

public class Tiff {

	/**
	 * Eight-byte file header; only "II" byte order, version 42 and a first IFD at offset 8 are
	 * accepted.
	 */
	private class TiffHeader {

		/**
		 * Both bytes of the "II" marker are equal, so the comparison holds whichever byte order
		 * readShort uses to assemble them.
		 */
		private final short BYTEORD_II = 0x4949;
		private final short BYTEORD_MM = 0x4D4D;
		private final short VERSION = 42;

		private short byteOrder;
		private short version;
		public int firstIfdOffs;

		/**
		 * Returns the first IFD offset, which is 8 for every header that passed the reading
		 * constructor or was copied from one.
		 */
		public int save(OutputStream out) {
			out.writeShort(byteOrder);
			out.writeShort(version);
			out.writeInt(firstIfdOffs);
			return firstIfdOffs;
		}

		/**
		 * Used by the merging constructor, which takes the header of the first document.
		 */
		public TiffHeader(TiffHeader header) {
			this.byteOrder = header.byteOrder;
			this.version = header.version;
			this.firstIfdOffs = header.firstIfdOffs;
		}

		/**
		 * Reads from the start of the file; every failed check throws through invalidFormat, so a
		 * header that gets built has passed all three checks.
		 */
		public TiffHeader(BinaryFile file) {

			InputStream in = file.openInputStream(0);

			byteOrder = (short) in.readShort();
			if (byteOrder != BYTEORD_II)
				invalidFormat();

			version = (short) in.readShort();
			if (version != VERSION)
				invalidFormat();

			firstIfdOffs = in.readInt();
			// The first IFD must follow the header directly, because saveTiff lays out the first
			// page at 8 no matter what the header says.
			if (firstIfdOffs != 8)
				invalidFormat();

			message("byteOreder = " + byteOrder + ", version = " + version + ", firstIfdOffs = " + firstIfdOffs);
		}
	}

	/**
	 * One IFD together with the bytes after it up to the next IFD or the end of the file, which
	 * hold the strip and any out-of-line field values.
	 */
	private class TiffPage {

		/**
		 * Field type codes as defined by the TIFF standard; vLen uses them to work out how many
		 * bytes a value takes.
		 */
		public final short TYPE_BYTE = 1;
		public final short TYPE_ASCII = 2;
		public final short TYPE_SHORT = 3;
		public final short TYPE_LONG = 4;
		public final short TYPE_RATIONAL = 5;

		/**
		 * Tags listed here, together with strip offsets and byte counts, are read silently; any
		 * other tag is kept unchanged but reported through message.
		 */
		public final short TAG_UNKNOWN = 254;
		public final short TAG_FILETYPE = 255;
		public final short TAG_IMGWIDTH = 256; 		/* image width in pixels */
		public final short TAG_IMGLENGTH = 257;		/* image height in pixels */
		public final short TAG_BITSPSAMP = 258;		/* bits per sample */
		public final short TAG_COMPR = 259;			/* data compression technique */
		public final short TAG_PHOTOMETR = 262;		/* photometric interpretation */
		public final short TAG_FILLORD = 266;		/* fill order */
		public final short TAG_DOCNAME = 269;		/* name of doc. image came from */
		public final short TAG_STRIPOFFS = 273;		/* offsets to data strips */
		public final short TAG_ORIENT = 274;		/* +/- orientation and flip */
		public final short TAG_SAMPLPPIX = 277;		/* samples per pixel */
		public final short TAG_ROWSPSTR = 278;		/* rows per strip of data */
		public final short TAG_STRIPBCNT = 279;		/* bytes counts for strips */
		public final short TAG_XRES = 282;			/* pixels/resolution in x */
		public final short TAG_YRES = 283;			/* pixels/resolution in y */
		public final short TAG_PLANRCONF = 284;		/* storage organization */
		public final short TAG_PAGENAME = 285;		/* page name image is from */
		public final short TAG_GRP3OPT = 292;		/* group 3 fax options */
		public final short TAG_RESUNIT = 296;		/* units of resolutions */
		public final short TAG_PAGENUM = 297;		/* page numbers of multi-page */

		/**
		 * Number of entries in fields; the merge constructor raises it for each inserted entry and
		 * savePage writes it as the IFD entry count.
		 */
		public short fldCnt;
		public Array fields;
		/**
		 * Between saves this is the page's total size, IFD plus data, so adding it to the page
		 * start gives the next page start; during saveTiff it briefly holds an absolute offset.
		 */
		public int nextIfdOff;

		/**
		 * One 12-byte IFD entry; val holds the value itself or, when the value does not fit in
		 * four bytes, an offset to it, kept relative to the start of the owning IFD.
		 */
		private class IfdField {

			private short tag;
			private short type;
			private int len;
			private int val;

			public IfdField(IfdField src) {
				this.tag = src.tag;
				this.type = src.type;
				this.len = src.len;
				this.val = src.val;
			}

			public IfdField(short tag, short type, int len, int val) {
				this.tag = tag;
				this.type = type;
				this.len = len;
				this.val = val;
			}

			/**
			 * Type and count are set through setVal, so this and the next constructor only build
			 * SHORT entries.
			 */
			public IfdField(short tag, short value) {
				this.tag = tag;
				this.setVal(value);
			}

			public IfdField(short tag, short valL, short valR) {
				this.tag = tag;
				this.setVal(valL, valR);
			}

			public IfdField(BinaryFile file, int off, int cnt) {

				// Entry cnt lies after the two-byte count, 12 bytes per entry; for example entry 3
				// of an IFD at 8 starts at 8 + 2 + 36 = 46.
				InputStream in = new FileInputStream(file, off + 2 + 12 * cnt, false);

				tag = (short) in.readShort();
				type = (short) in.readShort();
				len = in.readInt();
				val = in.readInt();

				// A value longer than 4 bytes is an offset to data elsewhere in the file. It is
				// kept relative to the start of this IFD so it moves with the page; long SHORT
				// and LONG values are not accepted.
				if (vLen() > 4 && (type == TYPE_SHORT || type == TYPE_LONG)) {
					invalidFormat("długa wartość pola jeszcze nie obsługiwana");
				}
				if (vLen() > 4)
					val -= off;

				switch (tag) {
					case TAG_UNKNOWN:
					case TAG_FILETYPE:
					case TAG_IMGWIDTH:
					case TAG_IMGLENGTH:
					case TAG_BITSPSAMP:
					case TAG_COMPR:
					case TAG_PHOTOMETR:
					case TAG_FILLORD:
					case TAG_DOCNAME:
					case TAG_ORIENT:
					case TAG_SAMPLPPIX:
					case TAG_ROWSPSTR:
					case TAG_XRES:
					case TAG_YRES:
					case TAG_PLANRCONF:
					case TAG_PAGENAME:
					case TAG_GRP3OPT:
					case TAG_RESUNIT:
					case TAG_PAGENUM:
						break;

					/** strip offsets: */
					case TAG_STRIPOFFS:
						// Only a single strip is accepted, so its offset fits in val itself and no
						// out-of-line offset array has to be moved.
						if (len > 1)
							invalidFormat("za dużo pasków");
						switch (type) {
							case TYPE_SHORT: {
								// Strip offsets are stored relative to the start of this IFD so
								// the page can be moved. A SHORT value is kept in the lower 16
								// bits of val.
								short imgoff = (short) (val - off);
								val = imgoff & 0x0000FFFF;
								break;
							}
							case TYPE_LONG:
								val -= off;
								break;
							default:
								invalidFormat();
						}
						break;

					/** strip byte counts: */
					case TAG_STRIPBCNT:
						// Byte counts are lengths, not offsets, so unlike strip offsets they are
						// left unchanged.
						if (len > 1)
							invalidFormat("za dużo pasków");
						break;

					default:
						message("unknown tag: " + tag);
				}
				// The count is shown as its first two characters, with a trailing space padding
				// one-digit counts.
				message("tag = " + tag + ", type = " + type + ", len = " + (len + " ").substring(0, 2) + ", val = " + prtVal());
			}

			/**
			 * Reverses the reading constructor's adjustment when off is the IFD start; saveTiff
			 * also calls it with negative values to turn absolute offsets back into relative ones,
			 * and a SHORT strip offset is cut back to 16 bits each time.
			 */
			public void setOff(int off) {
				if (vLen() > 4)
					val += off;
				switch (tag) {
					/** strip offsets: */
					case TAG_STRIPOFFS:
						switch (type) {
							case TYPE_SHORT: {
								short imgoff = (short) (val + off);
								val = imgoff & 0x0000FFFF;
								break;
							}
							case TYPE_LONG:
								val += off;
								break;
							default:
								invalidFormat();
						}
						break;
				}
			}

			public void setVal(short valL, short valR) {
				this.type = TYPE_SHORT;
				this.len = 2;
				// valL goes in the lower half, which comes first in a little-endian file, and valR
				// in the upper half.
				val = (valL & 0x0000FFFF) | ((valR & 0x0000FFFF) << 16);
			}

			/**
			 * The 16-bit value is zero-extended into val, so a value of -1 is stored as
			 * 0x0000FFFF.
			 */
			public void setVal(short value) {
				this.type = TYPE_SHORT;
				this.len = 1;
				val = value & 0x0000FFFF;
			}

			public void saveField(OutputStream out) {
				out.writeShort(tag);
				out.writeShort(type);
				out.writeInt(len);
				out.writeInt(val);
			}

			/**
			 * Value size in bytes is the count times the element size, e.g. 3 RATIONALs take 24
			 * bytes; unknown types give 0, so their val is never treated as an offset.
			 */
			private int vLen() {
				switch (type) {
					case TYPE_BYTE:
					case TYPE_ASCII:
						return len;
					case TYPE_SHORT:
						return 2 * len;
					case TYPE_LONG:
						return 4 * len;
					case TYPE_RATIONAL:
						return 8 * len;
					default:
						return 0;
				}
			}

			/**
			 * Debug text only; for a pair of SHORTs the upper half is printed first.
			 */
			private String prtVal() {
				String prtval = "";
				switch (type) {
					case TYPE_SHORT:
						switch (len) {
							case 1:
								prtval = new Short((short)val).toString();
								return prtval;
							case 2:
								prtval = new Short((short)(val >>> 16)).toString() + " ";
								prtval += new Short((short)(val)).toString();
								return prtval;
							default:
								return new Integer(val).toString();
						}
					default:
						return new Integer(val).toString();
				}
			}
		}

		/**
		 * Everything between the end of the IFD and the next IFD, written back unchanged on save;
		 * strip offsets index into it once the IFD size is subtracted.
		 */
		public byte[] data;
		public int dataLen;

		/**
		 * off is absolute; each check below throws, so a page that gets built has its entry table,
		 * next pointer and data inside the file.
		 */
		public TiffPage(BinaryFile file, int off) {

			int currOffs;

			InputStream in = new FileInputStream(file, off, false);

			fldCnt = (short) in.readShort();
			fields = new Array();
			message("fldCnt = " + fldCnt);

			long fileLen = file.getLength();
			// The 2-byte count, 12 bytes per entry and the 4-byte next pointer must all fit in the
			// file; the sum is done in long so a large count or offset cannot wrap around.
			if (fldCnt < 0 || (long) off + 2 + 12L * fldCnt + 4 > fileLen)
				invalidFormat();

			for (int cnt = 0; cnt < fldCnt; ++cnt) {
				fields.add(new IfdField(file, off, cnt));
			}

			currOffs = off + 2 + 12 * fldCnt;
			in = new FileInputStream(file, currOffs, false);

			nextIfdOff = in.readInt();
			currOffs += 4;

			// The next IFD must start after this one ends, which keeps dataLen non-negative and
			// makes the page loop in the constructor move forward.
			if (nextIfdOff != 0 && (nextIfdOff < currOffs || nextIfdOff > fileLen))
				invalidFormat();

			// Example: an IFD at 8 with 10 entries ends at 8 + 2 + 120 + 4 = 134; with the next
			// IFD at 1000, dataLen is 866 and nextIfdOff becomes 992, the size of the whole page.
			if (nextIfdOff == 0) {
				dataLen = (int) file.getLength() - currOffs;
				nextIfdOff = (int) file.getLength() - off;
			} else {
				dataLen = nextIfdOff - currOffs;
				nextIfdOff -= off;
			}

			message("currOffs = " + currOffs + ", nextIfdOff = " + nextIfdOff + ", dataLen = " + dataLen);

			data = new byte[dataLen];
			in = new FileInputStream(file, currOffs, false);
			in.read(data, 0, dataLen);
		}

		/**
		 * Copies a page for a merged document as page pNum of pTotal. FILETYPE and PAGENUM entries
		 * are overwritten if present, otherwise inserted before the first entry with a larger tag,
		 * keeping the source's tag order. Each inserted entry makes the IFD 12 bytes longer and
		 * moves the data behind it by the same amount.
		 */
		public TiffPage(TiffPage src, short pNum, short pTotal) {

			fldCnt = src.fldCnt;
			fields = new Array();
			boolean hasPNum = true;
			boolean hasFType = true;

			int shiftOffs = 0;

			for (int i = 0; i < src.fldCnt; ++i) {

				IfdField field = (IfdField) src.fields.get(i);

				if (hasFType && field.tag > TAG_FILETYPE) {
					hasFType = false;
					// In TIFF, value 3 for tag 255 (SubfileType) marks a single page of a
					// multi-page image.
					IfdField fld = new IfdField(TAG_FILETYPE, (short) 0x0003);
					fields.add(fld);
					fldCnt += 1;
					shiftOffs += 12;
				}

				if (hasPNum && field.tag > TAG_PAGENUM) {
					hasPNum = false;
					IfdField fld = new IfdField(TAG_PAGENUM, pNum, pTotal);
					fields.add(fld);
					fldCnt += 1;
					shiftOffs += 12;
				}

				// Entries are copied, so changing values on the new page leaves the source page
				// untouched.
				int pos = fields.add(new IfdField(field));
				IfdField newFld = (IfdField) fields.get(pos);

				switch (field.tag) {
					case TAG_FILETYPE:
						hasFType = false;
						newFld.setVal((short)3);
						break;

					case TAG_PAGENUM:
						hasPNum = false;
						newFld.setVal(pNum, pTotal);
						break;
				}
			}

			if (hasPNum) { // jeśli nie znaleziono miejsca w polach żeby go umieścić
				IfdField fld = new IfdField(TAG_PAGENUM, pNum, pTotal);
				fields.add(fld);
				fldCnt += 1;
				shiftOffs += 12;
			}

			// Example: with both entries inserted shiftOffs is 24, so a strip that began 134 bytes
			// after the IFD start now begins at 158.
			if (shiftOffs > 0) {
				for (int fieldIdx = 0; fieldIdx < fldCnt; ++fieldIdx) {
					IfdField field = (IfdField) fields.get(fieldIdx);
					switch (field.tag) {
						case TAG_STRIPOFFS:
							field.val += shiftOffs;
						default:
							// Strip offset entries hold at most one value, so this second addition
							// does not apply to them.
							if (field.vLen() > 4)
								field.val += shiftOffs;
					}
				}
			}

			// The page size grows by the inserted entries, keeping nextIfdOff equal to the new
			// page size.
			nextIfdOff = src.nextIfdOff + shiftOffs;
			dataLen = src.dataLen;
			// The byte array is shared with the source page, not copied.
			data = src.data;
		}

		/**
		 * Returns the value of the first LONG entry with this tag, or -1 when there is none; a
		 * SHORT entry with the same tag is not matched.
		 */
		public int intValAtTag(short tag) {
			for (int i = 0; i < fldCnt; i++) {
				IfdField fld = (IfdField) fields.get(i);
				if (fld.tag == tag && fld.type == TYPE_LONG)
					return fld.val;
			}
			return -1;
		}

		/**
		 * Same search for SHORT entries; the value comes back as a signed short.
		 */
		public short shortValAtTag(short tag) {
			for (int i = 0; i < fldCnt; i++) {
				IfdField fld = (IfdField) fields.get(i);
				if (fld.tag == tag && fld.type == TYPE_SHORT)
					return (short) fld.val;
			}
			return -1;
		}

		/**
		 * Writes this page as a bottom-up BMP; only 1-bit, uncompressed pages are accepted.
		 */
		public void saveAsBmp(String fileName) {

			byte[] bmpHeader =
			(new byte[] {				// windows bmp
				 66,  77,				//BM				signature bytes 0
				 	0, 0, 0, 0,			//ROZMIAR PLIKU		file size 2
				 	0, 0, 0, 0,			//reserved			reserved 6
				 62,  0, 0, 0,			//OFFSET OBRAZU		offset bits 10
				 40,  0, 0, 0,			//WINFORMATAKHEADER	header size 14
					0, 0, 0, 0,			//SZEROKOŚĆ BITMAPY	integer width 18
					0, 0, 0, 0,			//WYSOKOŚĆ BITMAPY	integer height 22
					1, 0,				//LICZBA PLANÓW		number of planes 26
					1, 0,				//BITY NA PIXEL		bits per pixel 28
					0, 0, 0, 0,			//compression		compression 30
					0, 0, 0, 0,			//OBRAZ SIZE		image size 34
				(byte) 0xC2, 0x1E, 0, 0,	//hrez				unsigned int  pels_per_meter_x 38
				(byte) 0xC2, 0x1E, 0, 0,	//vres				unsigned int  pels_per_meter_y 42
					0, 0, 0, 0,			//					unsigned int  num_colors_pal 46
					0, 0, 0, 0,			//ważne kolory		unsigned int  num_colors_important 50
					0, 0, 0, 0,			//					palette color 0, BGR0 54
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF,	//		palette color 1, BGR0 58
				0 });

			short pageWidth = shortValAtTag(TAG_IMGWIDTH);
			short pageHeight = shortValAtTag(TAG_IMGLENGTH);
			// PhotometricInterpretation 0 causes every byte to be inverted while copying.
			boolean invert = shortValAtTag(TAG_PHOTOMETR) == 0;

			// BMP rows are padded to 32 bits: width 100 gives (131 & ~31) / 8 = 16 bytes per row,
			// width 1728 gives 216.
			int lineSize = (pageWidth+31 & 0xffffffe0) / 8;	// BYTES!!
			int dataSize = lineSize * pageHeight;			// BYTES!!

			if (shortValAtTag(TAG_BITSPSAMP) != 1) {
				invalidFormat("za dużo bitów na próbkę");
			}

			if (shortValAtTag(TAG_COMPR) != 1) {
				invalidFormat("kompresja nie obsługiwana");
			}

			Basic.putInt(bmpHeader, 2, dataSize + bmpHeader.length); // rozmiar całego pliku
			Basic.putInt(bmpHeader, 18, pageWidth); // szerokość obrazka w pixelach
			Basic.putInt(bmpHeader, 22, pageHeight); // wysokość obrazka w pixelach
			Basic.putInt(bmpHeader, 34, dataSize); // liczba BAJTÓW!! pixeli (wiersze wyrównane do granicy INTa)

			// The strip offset is relative to the IFD start; subtracting the IFD size makes it an
			// index into data, e.g. 134 with 10 entries gives 0.
			int imgOff = intValAtTag(TAG_STRIPOFFS) - (2 + fldCnt * 12 + 4); // offset w 'data' (we wkładzie)
			int imgLen = intValAtTag(TAG_STRIPBCNT);
			if (imgLen < 0 || imgLen > data.length)
				invalidFormat();
			// TIFF rows are padded to whole bytes only; BMP rows are padded to 32 bits and are
			// stored bottom-up.
			int rowLen = (pageWidth + 7) / 8;
			// Copies no more than the strip holds; rows it does not reach stay zero in image.
			int copyLen = Math.min(imgLen, rowLen * pageHeight);
			byte[] image = new byte[dataSize];

			if (imgLen > 0 && (imgOff < 0 || imgOff > data.length - imgLen))
				invalidFormat();

			if (invert) {
				for (int i = 0; i < copyLen; ++i) {
					// Source byte i lies in row i / rowLen at column i % rowLen, and its row is
					// mirrored to pageHeight - 1 - row; with width 100 (rowLen 13, lineSize 16), i
					// = 14 lands at (pageHeight - 2) * 16 + 1.
					image[(pageHeight - 1 - i / rowLen) * lineSize + i % rowLen] = (byte)(data[i + imgOff] ^ 0xFF);
				}
			} else {
				for (int i = 0; i < copyLen; ++i) {
					image[(pageHeight - 1 - i / rowLen) * lineSize + i % rowLen] = data[i + imgOff];
				}
			}

			OutputStream out = new FileOutputStream(fileName, false); // do gdzie zapisać
			out.write(bmpHeader);// zapisz nagłówek
			out.write(image);
			out.close();
		}

		/**
		 * Adds offs to every offset the entries hold and to nextIfdOff; starting from the relative
		 * form with offs set to the page start, the returned value is the start of the next page.
		 */
		public int setOffs(int offs) {
			for (int cnt = 0; cnt < fldCnt; ++cnt) {
				IfdField ifd = (IfdField) fields.get(cnt);
				ifd.setOff(offs);
			}
			nextIfdOff += offs;
			return nextIfdOff;
		}

		/**
		 * Writes the IFD followed directly by the data, the layout that the relative offsets and
		 * setOffs depend on.
		 */
		public int savePage(OutputStream out) {
			out.writeShort(fldCnt);
			for (int cnt = 0; cnt < fldCnt; ++cnt) {
				IfdField ifd = (IfdField) fields.get(cnt);
				ifd.saveField(out);
			}
			out.writeInt(nextIfdOff);
			out.write(data);

			return nextIfdOff;
		}
	}

	/**
	 * No method sets it, so message prints nothing.
	 */
	private boolean debug = false;
	private BinaryFile file;
	private TiffHeader header;
	private Array ifds;

	/**
	 * Each page's nextIfdOff is its size, so off steps from page start to page start until it
	 * reaches the file length, where the last page ends.
	 */
	public Tiff(String fileName) {
		this.file = new BinaryFile(fileName, 1);
		ifds = new Array();

		try {
			header = new TiffHeader(file);

			int off = header.firstIfdOffs;
			int fLen = (int) file.getLength();

			while (off < fLen) {
				TiffPage ifd = new TiffPage(file, off);
				ifds.add(ifd);
				off += ifd.nextIfdOff;
			}

			message("wczytano " + fileName);
		} catch (FileFormatException e) {
			file.dispose();
			throw e;
		}
	}

	/**
	 * Holds the pages of head followed by those of tail, numbered from 0 across both with the
	 * combined page count; it opens no file, so file stays null.
	 */
	public Tiff(Tiff head, Tiff tail) {

		ifds = new Array();
		header = new TiffHeader(head.header);

		short headPgCnt = (short) head.ifds.getSize();
		short tailPgCnt = (short) tail.ifds.getSize();
		short thisPgCnt = (short) (headPgCnt+tailPgCnt);

		for (short i = 0; i < headPgCnt; ++i) {
			TiffPage newPage = (TiffPage) head.ifds.get(i);
			ifds.add(new TiffPage(newPage, i, thisPgCnt));
		}

		for (short i = 0; i < tailPgCnt; ++i) {
			TiffPage newPage = (TiffPage) tail.ifds.get(i);
			ifds.add(new TiffPage(newPage, (short) (i+headPgCnt), thisPgCnt));
		}
	}

	/**
	 * The stream is closed and the file released even if writing throws.
	 */
	public void saveTiff(String fileName) {
		BinaryFile save = new BinaryFile(fileName, 2);
		try {
			OutputStream out = save.openOutputStream(0);
			try {
				saveTiff(out);
			} finally {
				out.close();
			}
		} finally {
			save.dispose();
		}
	}

	/**
	 * Pages must be in relative form on entry and are returned to it on exit, so saving can be
	 * repeated and the document can still be merged.
	 */
	public void saveTiff(OutputStream out) {

		short thisPgCnt = (short) ifds.getSize();

		int ifdOff = 8;

		for (short i = 0; i < thisPgCnt; ++i) {
			TiffPage currPage = (TiffPage) ifds.get(i);
			// Each call returns where the next page starts, e.g. page sizes 992 and 500 place the
			// pages at 8 and 1000.
			ifdOff = currPage.setOffs(ifdOff);
		}

		// The last page's absolute pointer is kept so its size can be restored after writing.
		TiffPage currPage = (TiffPage) ifds.get(thisPgCnt-1);
		int prevOffs = currPage.nextIfdOff;
		currPage.nextIfdOff = 0; // ostatnia strona kończy łańcuch IFD

		header.save(out);

		for (int i = 0; i < ifds.getSize(); ++i) {
			currPage = (TiffPage) ifds.get(i);
			currPage.savePage(out);
		}

		currPage = (TiffPage) ifds.get(thisPgCnt-1);
		currPage.nextIfdOff = prevOffs;

		// przywrócenie offsetów względnych
		ifdOff = -8;

		// Page 0 gets -8, each call returns that page's size, and the running total, minus the
		// start of the next page, goes to the next page; for sizes 992 and 500 the second page
		// gets -1000.
		for (short i = 0; i < thisPgCnt; ++i) {
			currPage = (TiffPage) ifds.get(i);
			ifdOff -= currPage.setOffs(ifdOff);
		}
	}

	/**
	 * pageNum is zero-based, as are the page numbers written when merging.
	 */
	public void saveAsBmp(String fileName, int pageNum) {
		TiffPage page = (TiffPage) ifds.get(pageNum);
		page.saveAsBmp(fileName);
	}

	public void saveAllAsBmp(String fileName) {
		int count = ifds.getSize();
		for (int i = 0; i < count; ++i) {
			// For example "page" gives page0.bmp, page1.bmp and so on.
			saveAsBmp(fileName + (new Integer(i)).toString() + ".bmp", i);
		}
	}

	public int getPageCount() {
		return ifds.getSize();
	}

	private void message(String dbgStr) {
		if (this.debug)
			System.out.println(dbgStr);
	}

	/**
	 * Always throws an unchecked exception, so callers stop at the call and no code after it runs
	 * on bad input.
	 */
	private void invalidFormat() {
		throw new FileFormatException("Zły format pliku TIFF!");
	}

	private void invalidFormat(String info) {
		throw new FileFormatException("Zły format pliku TIFF! :" + info);
	}

	/**
	 * file is null for a merged document and after the first call, so a second call does nothing.
	 */
	public void dispose() {
		if (this.file != null)
			this.file.dispose();
		this.file = null;
	}
}
