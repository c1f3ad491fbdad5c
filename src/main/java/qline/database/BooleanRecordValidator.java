/*
 * Accepts or rejects a record; getNeededFields names the fields it reads.
 */
package qline.database;

import qline.basics.FinalArray;
import qline.basics.ReadOnlyRecord;

public interface BooleanRecordValidator {
	public boolean validate(final ReadOnlyRecord record);

	public FinalArray getNeededFields();
}
