/*
 * A lookup key that pairs a parent field with a foreign field and has no constant.
 */
package qline.qvl.eo;

import qline.basics.AutFunString;
import qline.database.LookupKeyField;

public class EO_LookupKeyField extends AbstractLookup {

	private LookupKeyField lookKey;
	public EO_LookupKeyField(AutFunString parentField, AutFunString foreignField) {
		// Both arguments must be non-null, since toString is called on each.
		lookKey = new LookupKeyField(parentField.toString(), foreignField.toString(), null);
	}
	@Override
	public LookupKeyField getLookupKeyField() {
		return lookKey;
	}

}
