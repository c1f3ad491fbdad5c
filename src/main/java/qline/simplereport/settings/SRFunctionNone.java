/*
 * Aggregate marking a column without a summary; it evaluates to null.
 */
package qline.simplereport.settings;

import qline.application.Application;
import qline.basics.ReadOnlyArray;
import qline.config.ConfigTableLine;

public class SRFunctionNone extends SRColumnFunction {
	
	@Override
	public Object eval(ReadOnlyArray objects, ConfigTableLine fieldCTL) {
		return null;
	}
	
	@Override
	public String getName() {
		return Application.app.translate("QLINE", "(brak)");
	}
}
