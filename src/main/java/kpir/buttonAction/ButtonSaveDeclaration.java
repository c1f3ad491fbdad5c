/*
 * Button action whose run fetches the edit window's current record and does nothing further with
 * it.
 */
package kpir.buttonAction;

import qline.recordedit.action.BasicButtonFieldAction;

public class ButtonSaveDeclaration extends BasicButtonFieldAction
{
    
    public void run() {
        recEdit.getRecordManager().getCurrentRecord();
    }
    
}
