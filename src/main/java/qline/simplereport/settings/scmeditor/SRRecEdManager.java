/*
 * Runs the modal record-edit window for report settings on a copy made through toRecord, so the
 * caller's settings object is not edited. A trigger plugin supplying the column component for the
 * COLUMNS field is registered for the window's lifetime, and SRReportInfoManager binds the
 * remaining fields to the same wrapper.
 */
package qline.simplereport.settings.scmeditor;

import qline.browser.TableSource;
import qline.config.TabDefinitionBlock;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.recordedit.RecordEditWindow;
import qline.recordedit.triggers.CreateControlTriggerSelector;
import qline.scm.ModalParent;
import qline.simplereport.settings.SRReportSettings;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;

/**
 * Obsługuje okienko RecordEdit służące do zarządzania kolumnami 
 *
 */
public class SRRecEdManager {

    private static final String RECEDIT = "SIMPLEREPORT_EDIT";
    private static final String FLD = "COLUMNS";

    public SRReportSettings run(SRReportSettings settings, TabDefinitionBlock tabDef, TableSource ts, ModalParent mp, Window parentWindow) {
        SRReportSettings settingsToWorkOn = new SRReportSettings(settings.getId(), settings.toRecord());
        SRSettingsWrapper wrapper = new SRSettingsWrapper(settingsToWorkOn);
        SRColumnComponent colComp = new SRColumnComponent(wrapper,tabDef);
        // Registered before the window is constructed and unregistered once the modal run returns,
        // so the plugin is active only for this editing session.
        TriggerPluginHandle handle = TriggerManager.register(new CreateControlTriggerSelector(RECEDIT, FLD), new SRColumnTriggerPlugin(colComp),false);
        RecordEditWindow recEd = new RecordEditWindow(new RecordEditTabDefBlock(RECEDIT), false, RecordEditWindow.EDIT_STATUS_MODIFY);
        colComp.setContext(recEd,ts);
        new SRReportInfoManager(wrapper,recEd, tabDef,ts.getNarrower());
        recEd.runCenter(mp,parentWindow);
        TriggerManager.unregister(handle);

        // Null tells the caller that any exit other than F10 discarded the edited copy.
        if (recEd.getExitStatus() == RecordEditWindow.EXIT_STATUS_F10) {
            return wrapper.getSettings();
        }

        return null;
    }
}
