/*
 * Button action that shows the text file reportVAT7.txt through a process communicator bound to
 * the edit window stored by setParams, which must therefore run before run.
 */
package kpir.gener;

import qline.basics.FinalRecord;
import qline.basics.ProcessCommunicator;
import qline.qwindows.WinProcessCommunicator;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.action.ButtonFieldAction;

public class ButtonReportDescription implements ButtonFieldAction
{
    private Window parentWindow;

    public void run()
    {
        ProcessCommunicator pcomm;
        pcomm = new WinProcessCommunicator(parentWindow);
        pcomm.showTextFile("reportVAT7.txt");
    }

    public void setParams(RecordEditWindow recEdit, FinalRecord params) 
    { 
        parentWindow = recEdit; 
    } 
}
