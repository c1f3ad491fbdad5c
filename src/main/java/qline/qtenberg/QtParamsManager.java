/*
 * Serves the parameter protocol by delegating to the element: it returns the element's own
 * parameter names and passes loaded records to its load_tmp.
 */
package qline.qtenberg;

import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;

/** Manages Qtenberg parameters.
 */

public class QtParamsManager implements QtPlugParamsServer {

	private QtEngine engine;
	
	//=========================================================================

	public void setQtEngine(QtEngine e) {
		engine = e;
	}
	
	//=========================================================================

	public ReadOnlyArray getNamesOfParams(QtElement e) {
		// Returns whatever list the element reports, without any filtering.
		return e.getNamesOfParams();
	}
	
	//=========================================================================

	public void load(QtElement e, ReadOnlyRecord r) {
		e.load_tmp(r);
	}
	
	//=========================================================================

}
