/*
 * Base type for script objects that each supply one LookupKeyField.
 */
package qline.qvl.eo;

import qline.database.LookupKeyField;

public abstract class AbstractLookup {
	abstract public LookupKeyField getLookupKeyField();
}
