package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.AutFunBool;
import qline.basics.AutFunDouble;
import qline.basics.AutFunLong;
import qline.basics.AutFunMoney;
import qline.basics.AutFunObject;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public class SRFunctionMax extends SRColumnFunction {

	@Override
	public Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL) {
		// The null-value mapping is the type check. With no rows it
		// is returned.
		AutFunObject max = fieldCTL.getAutFunObject(null, true);
		if (max instanceof AutFunDouble || max instanceof AutFunLong || max instanceof AutFunMoney) 
		{	for (int i = 0; i < objects.getSize(); i++) {
				// The first row seeds the maximum; after that only a strictly greater value replaces it.
				// The cast assumes greater() returns an AutFunBool.
				if (i == 0 || ((AutFunBool) fieldCTL.getAutFunObject(objects.get(i), true).greater(max)).booleanValue()) {
					max = fieldCTL.getAutFunObject(objects.get(i), true);
				}
			}
			return max.getObjectForParam();
		}
		return null;
	}

	@Override
	public String getName() {
		return Application.app.translate("QLINE", "maksimum");
	}
}
