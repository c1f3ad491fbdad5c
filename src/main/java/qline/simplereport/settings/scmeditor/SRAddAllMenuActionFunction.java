/*
 * Fills the print columns with every parameter by finding the columns control in the parent
 * record-edit window and running its toolbar's add-all action. It then shows a translated
 * confirmation.
 */
package qline.simplereport.settings.scmeditor;

import qline.application.Application;
import qline.basics.ProcessCommunicator;
import qline.menu.DefaultMenuActionFunction;
import qline.qwindows.WinProcessCommunicator;
import qline.recordedit.RecordEditWindow;

/**
 * Funkcja dodająca do kolumn wydruku wszystkie parametry.
 */
public class SRAddAllMenuActionFunction extends DefaultMenuActionFunction {

    public SRAddAllMenuActionFunction() {
    }

    public void run() {
        // Both casts require parentWindow to be a RecordEditWindow and the field under
        // COMPONENT_ID to be an SRColumnComponent; otherwise a ClassCastException is thrown.
        SRColumnComponent component = (SRColumnComponent) (((RecordEditWindow) parentWindow).getFieldControlManager()).
            getFieldControl(SRColumnComponent.COMPONENT_ID);
        component.getToolbar()._runAddAll();
        ProcessCommunicator pcomm = new WinProcessCommunicator(mp);
        pcomm.showMessage(Application.app.translate("SIMPLEREPORT",
            "Uzupełniono kolumny wydruku"));
    }

}
