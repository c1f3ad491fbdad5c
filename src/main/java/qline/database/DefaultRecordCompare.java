/*
 * Orders records by the fields in order, one at a time, and returns the first nonzero result.
 * Numbers compare by value and strings lexicographically. For any other type the result stays 0,
 * so such fields count as equal.
 */
package qline.database;

import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;

/**
 * Standardowa (domyślna) implementacja klasy Compare używana przy porównywaniu rekordów.
 * 
 */
public class DefaultRecordCompare extends Compare {
	
	private int complen;
	private FinalArray orderFields;

	/** 
	 * Tworzy komparator porównujący rekordy po kolejnych polach z order
	 */
	public DefaultRecordCompare(FinalArray order) {
		complen = order.getSize();
		orderFields = order;
	}
	
	public int compare(Object l, Object r) {
		ReadOnlyRecord lr = (ReadOnlyRecord)l;
		ReadOnlyRecord rr = (ReadOnlyRecord)r;
		int res = 0;

		for (int i = 0; i < complen; i++) {
			Object lo = lr.get(orderFields.getString(i));
			Object ro = rr.get(orderFields.getString(i));
			if (ro != null && lo != null) { 
				// Only the left value's type picks the branch, and the right value is cast to
				// match it.
				if (lo instanceof Double) res = Compare.compDouble((Double)lo, (Double)ro);
				else if (lo instanceof Long || lo instanceof Integer) res = Compare.compLong(((Number)lo).longValue(), ((Number)ro).longValue());
				else if (lo instanceof String) res = ((String)lo).compareTo((String)ro);
			} else res = nullComp(lo, ro);
			if (res != 0) return res;
		}
		// Every field tied, or order is empty, so 0.
		return res;
	}
	
	/**
	 * A null sorts before any value and two nulls are equal, e.g. null against 5 gives -1.
	 */
	private int nullComp(Object lo, Object ro) {
		if (lo == ro) return 0;
		else if (lo == null) return -1;
		else if (ro == null) return 1;
		else return 0;
	}
}
