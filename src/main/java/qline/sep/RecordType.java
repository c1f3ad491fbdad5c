/*
 * Describes the byte layout of one table record and reads and writes field values in a flat
 * buffer. Fields are packed back to back in declaration order, each at the sum of the sizes before
 * it, followed by a null bitmap with one bit per field. Each field's FieldType does the value
 * encoding, while RecordType handles offsets and nulls.
 */
package qline.sep;

import qline.basics.Array;
import qline.basics.FinalArray;
import qline.basics.HashTable;
import qline.basics.ReadOnlyArray;

public class RecordType {
	private class RecordFieldInfo {
		String name;
		FieldInfo fieldInfo;
		int no;
		int ofs;
	}

	private HashTable fields = new HashTable();
	private FinalArray fieldNames;
	private int fieldCount;
	private int dataSize;
	private int nullInfoOfs;

	RecordType(FinalArray fieldNames, ReadOnlyArray fieldInfos) {
		this.fieldNames = fieldNames;
		fieldCount = fieldNames.getSize();
		int ofs = 0;
		for (int i = 0; i < fieldCount; i++) {
			RecordFieldInfo info = new RecordFieldInfo();
			info.name = (String)fieldNames.get(i);
			info.fieldInfo = (FieldInfo) fieldInfos.get(i);
			info.no = i;
			info.ofs = ofs;
			fields.put((String)fieldNames.get(i), info);
			ofs += info.fieldInfo.getSize();
		}
		nullInfoOfs = ofs;
		// Example: fields of 4, 10 and 8 bytes sit at offsets 0, 4 and 14; the bitmap starts at
		// 22, and three fields need one byte, so dataSize is 23.
		dataSize = ofs + (fieldCount + 7) / 8;

	}

	static RecordType readForm(SepPipe in) {
		Array fieldNames = new Array();
		Array fieldInfos = new Array();
		int fieldCount = in.readInt();

		for (int i = 0; i < fieldCount; i++) {
			String fieldName = in.readString();
			FieldInfo fieldInfo = FieldInfo.readForm(in);
			fieldNames.add(fieldName);
			fieldInfos.add(fieldInfo);
		}
		return new RecordType(new FinalArray(fieldNames), fieldInfos);
	}

	void addClientData(String tableName) {
		for (int i = 0; i < fieldCount; i++){
			String fieldName = fieldNames.getString(i);
			FieldInfo fieldInfo = ((RecordFieldInfo)fields.get(fieldName)).fieldInfo;
			fieldInfo.getType().addClientData(tableName, fieldName);
		}
	}
	
	/**
	 * Handles are 1-based field positions.
	 */
	int getFieldHandle(String name) {
		return getRecordFieldInfo(name).no + 1;
	}
	
	FieldInfo getFieldInfo(String name){
		FieldInfo fi = getRecordFieldInfo(name).fieldInfo;
		if (fi == null) throw new SepError("Brak pola " + name);
		return fi;
	}

	FieldInfo tryGetFieldInfo(String name) {
		RecordFieldInfo rfi = (RecordFieldInfo)fields.get(name);
		return rfi == null ? null : rfi.fieldInfo;
	}

	void clear(byte[] buf, int ofs, int len) {
		for (int i = ofs; i < ofs + len; i++)
			buf[i] = 0;
	}

	void clear(byte[] buf) {
		clear(buf, 0, buf.length);
	}

	int getDataSize() {
		return dataSize;
	}

	FinalArray getFieldNames() {
		return fieldNames;
	}

	int getFieldCount() {
		return fieldCount;
	}

	/**
	 * Unknown names raise java.lang.Error rather than SepError, unlike tryGetFieldInfo, which
	 * returns null.
	 */
	private RecordFieldInfo getRecordFieldInfo(String fieldName) {
		RecordFieldInfo fi = (RecordFieldInfo) fields.get(fieldName);
		if (fi == null)
			throw new Error("Zła nazwa pola " + fieldName);
		return fi;
	}

	void put(byte[] data, String fieldName, Object value) {
		RecordFieldInfo fi = getRecordFieldInfo(fieldName);
		// Setting null clears the field's bit and zeros its bytes; a field that is already null is
		// left as it is.
		if (value == null) {
			if (isNull(data, fi.no))
			return;
			setNull(data, fi.no);
			clear(data, fi.ofs, fi.fieldInfo.getSize());
			return;
		}
		setNotNull(data, fi.no);
		fi.fieldInfo.getType().put(data, fi.ofs, fi.fieldInfo.getSize(), value);
	}

	Object get(byte[] data, String fieldName) {
		RecordFieldInfo fi = getRecordFieldInfo(fieldName);
		if (isNull(data, fi.no))
			return null;
		return fi.fieldInfo.getType().get(data, fi.ofs, fi.fieldInfo.getSize());
	}

	/**
	 * A set bit means the field has a value, so a zeroed buffer reads as all nulls. Field 10, for
	 * example, uses bit 2 of the bitmap's second byte.
	 */
	private boolean isNull(byte[] data, int i) {
		if ((data[nullInfoOfs + (i >> 3)] & (1 << (i & 7))) == 0)
			return true;
		else return false;
	}

	private void setNull(byte[] data, int i) {
		data[nullInfoOfs + (i >> 3)] &= ~(1 << (i & 7));
	}

	private void setNotNull(byte[] data, int i) {
		data[nullInfoOfs + (i >> 3)] |= (1 << (i & 7));
	}

}
