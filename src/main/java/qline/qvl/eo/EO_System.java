/*
 * Prints a value to standard output and sets the global page number.
 */
package qline.qvl.eo;

import qline.basics.AutFunLong;
import qline.qtenberg.QtConst;

public class EO_System {

	public void qtg_out(Object obj) {
		System.out.println(obj);
	}

	public void qtg_setPageNumber(AutFunLong i) {
		QtConst.currentPageNumber = i.intValue();
	}
}
