/*
 * Adapts a named method of a ButtonFieldActionParameters object into a ButtonFieldAction.
 * setParams passes the edit window and configuration record to that object, and run calls a
 * MethodProc built once from the object and the method name.
 */
package qline.config;

import qline.basics.FinalRecord;
import qline.basics.MethodProc;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.ButtonFieldAction;
import qline.recordedit.action.ButtonFieldActionParameters;

public class WrappedButtonFieldAction implements ButtonFieldAction
{
    private ButtonFieldActionParameters params;
    private MethodProc proc;
    public WrappedButtonFieldAction(ButtonFieldActionParameters params, String methodName)
    {
	this.params = params;
	proc = new MethodProc(params, methodName);
    }
    public void run()
    {
	proc.run();
    }
    public void setParams(RecordEditWindow recEdit, FinalRecord confParams)
    {
	params.setParams(recEdit, confParams);
    }
}
