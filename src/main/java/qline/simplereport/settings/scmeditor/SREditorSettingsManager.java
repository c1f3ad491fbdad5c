/*
 * Loads the editor's system parameter record once, at construction, and answers from it whether
 * the POINTER option is on.
 */
package qline.simplereport.settings.scmeditor;

import qline.application.Application;
import qline.basics.FinalRecord;
import qline.basics.Out;
import qline.basics.ReadOnlyRecord;

public class SREditorSettingsManager {

    private static final String RECORD = "SIMPLEREPORT_EDITOR_PARAMS";

    private ReadOnlyRecord params;

    public SREditorSettingsManager() {
        params =
            Application.app.getParamsEngine().getSystemRecord(RECORD, true);
        if (params == null) {
            Out.out("Cannot read params");
            // Fallback so params is never null when isPointerOn reads it.
            params = FinalRecord.ZERO;
        }
    }

    public boolean isPointerOn() {
        // Any nonzero value, for example 1 or -1, counts as on; a missing field defaults to 0,
        // meaning off.
        if (params.getInt("POINTER", 0) != 0) {
            return true;
        }
        return false;
    }
}
