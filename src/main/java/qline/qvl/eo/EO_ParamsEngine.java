/*
 * Fetches a named system record from the application's ParamsEngine and wraps it with the table
 * definition of the same name.
 */
package qline.qvl.eo;

import qline.application.Application;
import qline.application.ParamsEngine;
import qline.basics.AutFunBool;
import qline.basics.AutFunString;
import qline.basics.FinalRecord;
import qline.basics.ReadOnlyRecord;

public class EO_ParamsEngine {
	private ParamsEngine getParamsEngine() {
		return Application.app.getParamsEngine();
	}

	public EO_Record qtg_getRecord(AutFunString name, AutFunBool local) {
		EO_Record er = new EO_Record();
		ReadOnlyRecord rr = getParamsEngine().getSystemRecord(name.stringValue(), local.booleanValue());
		// A missing record becomes FinalRecord.ZERO, so the caller always gets a usable EO_Record.
		if (rr == null) {
			rr = FinalRecord.ZERO;
		}
		er.init(rr, Application.app.getTabDefinitionBlock(name.stringValue()));
		return er;
	}
}
