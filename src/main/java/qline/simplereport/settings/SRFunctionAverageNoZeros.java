package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public class SRFunctionAverageNoZeros extends SRColumnFunction {

	@Override
	public Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL) {
		AutFunObject average = fieldCTL.getAutFunObject(null, true);
		if (average instanceof AutFunDouble || average instanceof AutFunLong
				|| average instanceof AutFunMoney) {
			double sum = 0;
			int number = 0;
			for (int i = 0; i < objects.getSize(); i++) {
				double val = 0;
				// Each value is added to the null-value start and then turned into a double.
				AutFunObject o = average.add(fieldCTL.getAutFunObject(objects.get(i), true));
				if (o instanceof AutFunDouble) {
					val = ((AutFunDouble) o).doubleValue();
				}
				else if (o instanceof AutFunLong) {
					val = ((AutFunLong) o).doubleValue();
				}
				else if (o instanceof AutFunMoney) {
					val = ((AutFunMoney) o).toDouble();
				}
				// Only positive values count, so negatives are skipped as well as zeros. For 4, 0,
				// 2 the result is (4 + 2) / 2 = 3.
				if (val > 0) {
					sum += val;
					number++;
				}
			}
			// With no positive values this is 0.0 / 0, which gives NaN. The result is always an
			// AutFunDouble.
			return new AutFunDouble(sum / number);
		}
		return null;
	}

	@Override
	public String getName() {
		return Application.app.translate("QLINE", "średnia bez zer");
	}
}
