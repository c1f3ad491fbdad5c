/*
 * Builds a Compare for sorting script values. Strings, longs and doubles compare by value when
 * both sides have the same type. EO_Record pairs compare field by field, in the order set by
 * qtg_setCompareFields. Mixed or unknown types compare as equal.
 */
package qline.qvl.eo;

import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.basics.Compare;
import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;

public class EO_Compare {

	/**
	 * Stays null until qtg_setCompareFields runs. While it is null, every record pair compares as
	 * equal.
	 */
	private FinalArray fields = null;

	public void qtg_setCompareFields(EO_Array fields) {
		this.fields = fields.getFinalArray();

	}

	public EO_Compare qtg_getCompare() {
		return this;
	}

	public Compare getObjectCompare() {
		// EOComapre is an inner class, so each comparator reads the current fields on every
		// compare.
		return new EOComapre();
	}

	public class EOComapre extends Compare {


		@Override
		public int compare(Object l, Object r) {
			// When exactly one side is null, the null side sorts first.
			if ((l == null && r != null) || (l != null && r == null)) {
				return nullComp(l, r);
			}
			if (l instanceof AutFunString && r instanceof AutFunString) {
				String ls = ((AutFunString) l).stringValue();
				String rs = ((AutFunString) r).stringValue();
				return ls.compareTo(rs);
			}
			if (l instanceof AutFunLong && r instanceof AutFunLong) {
				long ls = ((AutFunLong) l).longValue();
				long rs = ((AutFunLong) r).longValue();
				return Compare.compLong(ls, rs);
			}
			if (l instanceof AutFunDouble && r instanceof AutFunDouble) {
				double ls = ((AutFunDouble) l).doubleValue();
				double rs = ((AutFunDouble) r).doubleValue();
				return Compare.compDouble(ls, rs);
			}
			if (l instanceof EO_Record && r instanceof EO_Record) {
				ReadOnlyRecord lr = ((EO_Record) l).getRecord();
				ReadOnlyRecord rr = ((EO_Record) r).getRecord();
				if (fields == null) {
					return 0;
				}
				int res = 0;
				for (int i = 0; i < fields.getSize(); i++) {
					String fieldId = ((AutFunString) fields.get(i)).stringValue();
					Object lo = lr.get(fieldId);
					Object ro = rr.get(fieldId);
					// A field missing on one record sorts that record first. A field missing on
					// both counts as equal, and the loop moves on to the next field.
					if (lo == null || ro == null) {
						res = nullComp(lo, ro);
					} else if (lo instanceof AutFunObject && ro instanceof AutFunObject) {
						// Recursing gives typed values the rules above. For example, AutFunLong 9
						// against 10 gives a negative result, while their text would give a
						// positive one.
						res = compare(lo, ro);
					} else {
						res = lo.toString().compareTo(ro.toString());
					}
					if (res != 0) {
						return res;
					}
				}
				return res;
			}
			return 0;

		}

		private int nullComp(Object lo, Object ro) {
			if (lo == ro) {
				return 0;
			} else if (lo == null) {
				return -1;
			} else if (ro == null) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
