/*
 * Applies one field's rights record to its control and keeps the field's enabled and visible
 * states within those rights. The constructor reads the ENABLED and VISIBLE columns, where
 * VALUE_YES (0) grants the right, or grants both when the record is null. It then sets the initial
 * states through setEnabled and setVisible. Afterwards the public setters may always clear a
 * state, but may set it only if the matching right was granted.
 */
package qline.adm;

import qline.basics.ReadOnlyRecord;
import qline.scm.Color;
import qline.win.FieldControl;

public class FieldControlADMManager implements ADMObjectRights{

    private FieldControl control;
    private ReadOnlyRecord record;
    private String admId;

    private boolean isEnable;
    private boolean isVisible;
    private boolean rightsEnabled;
    private boolean rightsVisible;

    public FieldControlADMManager(FieldControl control, ReadOnlyRecord record, String admId, boolean readOnly) {
        this.control = control;
        this.admId = admId;
        if (record == null) {
            setRightsEnabled(true);
            setRightsVisible(true);
        } else {
            setRightsEnabled(record.getInt(TableADMManager.FN_ADM_ENABLED) == TableADMManager.VALUE_YES);
            setRightsVisible(record.getInt(TableADMManager.FN_ADM_VISIBLE) == TableADMManager.VALUE_YES);
        }
    }
    /**
     * Raises rightsEnabled first so that the setEnabled call passes its guard for either value of
     * state. The right is stored only after that call, so later calls respect it.
     */
    private void setRightsEnabled(boolean state) {
        rightsEnabled = true;
        setEnabled(state);
        rightsEnabled = state;
    }

    private void setRightsVisible(boolean state) {
        rightsVisible = true;
        setVisible(state);
        rightsVisible = state;
    }

    public void setEnabled(boolean enabled) {
        // Disabling always goes through; enabling is ignored unless the right is set. A disabled
        // control is made read-only and turns grey, but enabling does not restore the background
        // colour.
        if(rightsEnabled || !enabled) {
            isEnable = enabled;
            control.setReadOnly(!isEnable);
            if(!isEnable)
                control.setBackgroundColor(new Color(210,210,210));
        }
    }

    public void setVisible(boolean visible) {
        if(rightsVisible || !visible) {
            isVisible = visible;
        }
    }

    public boolean isEnabled() {
        return isEnable;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public FieldControl getFieldControl() {
        return control;
    }

    public String getADMId() {
        return admId;
    }
}
