/*
 * Counts the rows regardless of their values or the column's type.
 */
package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.AutFunLong;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public class SRFunctionAmount extends SRColumnFunction {

	@Override
	public Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL) {
		return new AutFunLong(objects.getSize());
	}

	@Override
	public String getName() {
		return Application.app.translate("QLINE", "ilość");
	}
}
