/*
 * A lookup key that matches a foreign field against a fixed value instead of a parent field.
 */
package qline.qvl.eo;

import qline.basics.AutFunObject;
import qline.basics.AutFunString;
import qline.database.LookupKeyField;

public class EO_LookupKeyConst extends AbstractLookup {
	private LookupKeyField lookKey;

	public EO_LookupKeyConst(Object constObj, AutFunString foreignField) {
		// constObj must be an AutFunObject, or the cast throws.
		lookKey = new LookupKeyField(null, foreignField.toString(), ((AutFunObject) constObj).getObjectForParam());
	}

	@Override
	public LookupKeyField getLookupKeyField() {
		return lookKey;
	}
}
