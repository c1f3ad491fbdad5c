/*
 * Contract for a report destination: run writes the report, getName gives the radio label, getCode
 * a stable key, getParamsComponent an optional settings panel, and checkParams adds errors.
 */
package qline.simplereport.output;

import qline.basics.ProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.scm.Component;
import qline.scm.ModalParent;
import qline.simplereport.SRReport;

public interface SROutput
	{
	public void run(SRReport report,ModalParent mp);
	public String getName();
	public String getCode();
	public Component getParamsComponent(qline.qwindows.engine.Window myWindow);
	public void checkParams(qline.basics.ProcessCommunicator pcomm);
	}
