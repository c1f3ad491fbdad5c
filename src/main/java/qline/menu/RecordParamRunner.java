/*
 * Contract for a runnable that gets a parameter record, modal parent and window before run.
 */
package qline.menu;

import qline.basics.FinalRecord;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public interface RecordParamRunner {

	public void setParamRecord(FinalRecord params, ModalParent mp, Window parentWindow);
	
	public void run();
	
}
