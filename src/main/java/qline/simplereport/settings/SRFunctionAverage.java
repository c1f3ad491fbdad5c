/*
 * Averages a numeric column: the seed is the type's null-value mapping, each row is added to it,
 * and the total is divided by the row count.
 */
package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public class SRFunctionAverage extends SRColumnFunction {

	@Override
	public Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL) {
		AutFunObject average = fieldCTL.getAutFunObject(null, true);
		if (average instanceof AutFunDouble || average instanceof AutFunLong
				|| average instanceof AutFunMoney) {
			for (int i = 0; i < objects.getSize(); i++) {
				// For rows 2, 4 and 6 this adds 12 to the seed, then divides by 3.
				average = average.add(fieldCTL.getAutFunObject(objects.get(i), true));
			}
			return average.divide(new AutFunLong(objects.getSize())).getObjectForParam();
		}
		return null;
	}

	@Override
	public String getName() {
		return Application.app.translate("QLINE", "średnia");
	}
}
