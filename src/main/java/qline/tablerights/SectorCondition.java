/*
 * Checks whether a record's field value lies in the range from..to, both converted through the
 * field's config line, and inverts the answer when negate is set.
 */
package qline.tablerights;

import qline.basics.AutFunBool;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyRecord;

/**
 * Potrzebne do operacji warunków typu:
 * price W [from 250 to 500]
 *
 */
class SectorCondition extends Condition{
	AutFunObject from, to;
	public SectorCondition(String tabName, String fieldId, boolean negate, Object from, Object to) {
		super(tabName, fieldId, negate);
		this.from = line.getAutFunObject(from, true);
		this.to = line.getAutFunObject(to, true);
	}
	
	public boolean validate(ReadOnlyRecord rec) {
		final AutFunObject v = line.getAutFunObject(rec.get(fieldId), true);
		// Both bounds are inclusive: with from 250 and to 500, the values 250 and 500 pass and 501
		// fails.
		final boolean b = ((AutFunBool)(v.greater(from).or(v.isequal(from)).and(to.greater(v).or(to.isequal(v))))).booleanValue();
		return negate ? !b : b;
	}}
