/*
 * Validates one parameter by capping Double values at the current value of another parameter on
 * the same element; the init record names both parameters.
 */
package qline.qtenberg.plugin;

import qline.basics.Array;
import qline.qtenberg.ParamValidator;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugin;
import qline.qtenberg.ValidationInfo;

public class QtPlugValueLimiter extends QtPlugin implements ParamValidator {

	public final String FIELD_PARAM = "param";

	public final String FIELD_VALUE = "value";

	/**
	 * Returns a single validation for the parameter named in the param field.
	 */
	public Array getValidations() {
		return Array.createOneElementArray(new ValidationInfo(initRecord
				.getString(FIELD_PARAM), this, 0));
	}

	/**
	 * Caps only Double values: with a limit of 100, a value of 120 becomes 100 and 80 passes
	 * through. Other types are returned unchanged, and direction is not used.
	 */
	public Object limitValue(QtElement e, int direction, Object value) {
		if (value instanceof Double) {
			double limit = e
					.getParamDouble(initRecord.getString(FIELD_VALUE));
			if (((Double) value).doubleValue() > limit)
				return new Double(limit);
		}
		return value;
	}

}
