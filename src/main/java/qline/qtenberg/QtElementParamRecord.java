/*
 * Keeps a small map from field-name strings to values in two parallel arrays, with usage counting
 * the live slots at the front. The get, put and hasField methods match names by reference
 * identity, so callers must pass the same String instance each time; removeField matches by
 * equals. The arrays grow by doubling past the new count. Removal moves the last entry into the
 * freed slot, so entry order is not kept.
 */
package qline.qtenberg;

import qline.basics.Basic;
import qline.basics.FinalArray;

public class QtElementParamRecord {
	String []fields = new String[10];
	Object []values = new Object[10];
	int usage = 0;
	
	public QtElementParamRecord() {}
	
	/**
	 * Copies only the first usage entries. The arrays keep the default length 10 unless the source
	 * arrays are longer, in which case arrays of the same length are allocated so the copy fits.
	 */
	public QtElementParamRecord(QtElementParamRecord r) {
		usage = r.usage;
		if (r.fields.length > 10) {
			fields = new String[r.fields.length];
			values = new Object[r.fields.length];
		}
		System.arraycopy(r.fields,0,fields,0,usage);
		System.arraycopy(r.values,0,values,0,usage);
	}
	public void clear() {
		fields = new String[10];
		values = new Object[10];
		usage = 0;
	}
	
	public Object get(String fieldName) {
		Object res = null;
		for(int i=0;i<usage;i++)
			if (fields[i] == fieldName)
				return values[i];
		return res;
	}
	
	public void put(String fieldName, Object value) {
		// keys are compared by reference, not by equals
		if (fieldName == null)
			Basic.error("null nie moze byc kluczykiem");
		for(int i=0;i<usage;i++)
			if (fields[i] == fieldName) {
				values[i] = value;
				return;
			}
		usage++;
		// Grows once the new count passes capacity: with 10 slots full, the 11th put makes usage
		// 11, allocates 22 slots and copies the first 10.
		if (fields == null || usage > fields.length) {
			String[] nfields = new
			String[usage*2];
			Object[] nvalues = new
			Object[usage*2];
			// Old entries exist only when usage was above 1 before the increment; the very first
			// entry has nothing to copy.
			if (usage > 1) {
				System.arraycopy(fields,0,nfields,0,usage -1);
				System.arraycopy(values,0,nvalues,0,usage-1);
			}
			fields = nfields;
			values = nvalues;
		}
		fields[usage-1] = fieldName;
		values[usage -1] = value;
		values[usage -1] = value;
	}

	public void addField(String fieldName) {
		// A field already holding a non-null value is left as it is; otherwise it is stored with
		// null, so hasField becomes true while get still returns null.
		if (get(fieldName) != null)
		return;
		put(fieldName,null);
	}
	
	public void removeField(String fieldName) {
		for(int i=0;i<usage;i++)
			if (fields[i].equals(fieldName)) {
				// zastepuje tego co wywalam ostatnim z listy, wiec tamten bedzie 2 razy
				// a mimo wszystko optymalizuje kod
				values[i] = values[usage-1];
				fields[i] = fields[usage-1];
				usage--;
				return;
			}
		return;
	}
	
	public FinalArray getFields() {
		// Exposes only the first usage names, in slot order.
		if (fields == null) return FinalArray.ZERO;
		else return new FinalArray(fields,0,usage);
	}
	
	public void put(String fieldName, int value) {
		put(fieldName,new Integer(value));
	}
	public void put(String fieldName, long value) {
		put(fieldName,new Long(value));
	}
	public void put(String fieldName, double value) {
		put(fieldName,new Double(value));
	}
	
	public boolean hasField(String fieldName) {
		for(int i=0;i<usage;i++)
			if (fields[i] == fieldName)
				return true;
		return false;
	}
}
