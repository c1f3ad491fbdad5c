package qline.tablerights;

import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyRecord;

/**
 * Ta klasa pozawala na określenie warunków typu równe np
 * idauthor = 275 dla idauthor trzeciej pozycji
 * category = 'Amerykańskie' dla category 'Amerykańskie'
 * Warunek powyższy nie będzie spełniony gdy w miejsce category pojawi się wartość różna od 
 * wartości zadeklarowanej
 */

class EqualCondition extends Condition{
	AutFunObject value;
	public EqualCondition(String tabName, String fieldId, boolean negate, Object value) {
		super(tabName, fieldId, negate);
		this.value = line.getAutFunObject(value, true);
	}
	
	public boolean validate(ReadOnlyRecord rec) {
		// The record value goes through the same line as the declared value, so both sides are
		// compared as the same field type.
		final AutFunObject v = line.getAutFunObject(rec.get(fieldId), true);
		final boolean b = ((AutFunBool)value.isequal(v)).booleanValue();
		// A negated condition inverts the comparison result.
		return negate ? !b : b;
	}
}
