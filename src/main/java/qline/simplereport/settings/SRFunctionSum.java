/*
 * Sums a numeric column by adding each row's mapped value onto the null-value mapping of its type;
 * other types give null.
 */
package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public class SRFunctionSum extends SRColumnFunction {

	
	@Override
	public Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL) {
		AutFunObject sum = fieldCTL.getAutFunObject(null, true);
		if (sum instanceof AutFunDouble || sum instanceof AutFunLong || sum instanceof AutFunMoney) {
			for (int i = 0; i < objects.getSize(); i++) {
				sum = sum.add(fieldCTL.getAutFunObject(objects.get(i), true));
			}
			// With no rows the seed itself is returned.
			return sum.getObjectForParam();
		}
		return null;
	}

	@Override
	public String getName() {
		return Application.app.translate("QLINE", "suma");
	}
}
