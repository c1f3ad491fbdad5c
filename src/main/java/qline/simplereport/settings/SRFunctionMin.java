/*
 * Finds the smallest value in a numeric column; other types, and a column with no rows, give null.
 */
package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public class SRFunctionMin extends SRColumnFunction {

	@Override
	public Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL) {
		AutFunObject t = fieldCTL.getAutFunObject(null, true);
		if (t instanceof AutFunDouble || t instanceof AutFunLong || t instanceof AutFunMoney) {
			// Null until the first row, which seeds the minimum.
			AutFunObject min = null;
			for (int i = 0; i < objects.getSize(); i++) {
				if (min == null) {
					min = fieldCTL.getAutFunObject(objects.get(i), true);
				}
				else if (((AutFunBool) min.greater(fieldCTL.getAutFunObject(objects.get(i), true)))
						.booleanValue()) {
						min = fieldCTL.getAutFunObject(objects.get(i), true);
				}
			}
			// no rows, no minimum
			return min == null ? null : min.getObjectForParam();
		}
		return null;
	}

	@Override
	public String getName() {
		return Application.app.translate("QLINE", "minimum");
	}

}
