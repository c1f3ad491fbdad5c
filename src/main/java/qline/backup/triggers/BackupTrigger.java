/*
 * Registers two after-edit-record triggers with the TriggerManager and keeps each returned handle
 * through addHandle: the IMPORT_WND selector runs a single import and the MULTI_IMPORT_WND
 * selector runs the per-company import.
 */
package qline.backup.triggers;

import qline.recordedit.triggers.AfterEditRecordTriggerSelector;
import qline.trigger.DefaultTriggerSet;
import qline.trigger.TriggerManager;

/**
 * <p>Rejestruje wyzwalacze okien importu uruchamiane po edycji rekordu.</p>
 */
public class BackupTrigger extends DefaultTriggerSet {

    @Override
    public void register() {
        // Both registrations pass the same selector argument 2 and the final flag false; only the
        // window name and the multi flag differ.
        addHandle(TriggerManager.register(new AfterEditRecordTriggerSelector(
                "IMPORT_WND",
                2),
                new TriggerAERImportWindow(false), false));
        addHandle(TriggerManager.register(new AfterEditRecordTriggerSelector(
                "MULTI_IMPORT_WND",
                2),
                new TriggerAERImportWindow(true), false));
    }
}
