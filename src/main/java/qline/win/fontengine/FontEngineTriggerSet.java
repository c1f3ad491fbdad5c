/*
 * Hooks the font settings form into the record-edit triggers. register adds two plugins for the
 * settings record. Before editing, one watches the switch checkbox and, when the switch is 0,
 * fills the form with the default font values. After editing, the other shows a translated OK
 * message centered on the form's window, and unRegister removes every stored handle.
 */
package qline.win.fontengine;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.MethodProc;
import qline.basics.ReadOnlyArray;
import qline.basics.ReadOnlyRecord;
import qline.basics.Record;
import qline.qwindows.MessageWindow;
import qline.recordedit.FieldControlManager;
import qline.recordedit.RecordEditRecordManager;
import qline.recordedit.triggers.AfterEditRecordTriggerPlugin;
import qline.recordedit.triggers.AfterEditRecordTriggerResult;
import qline.recordedit.triggers.AfterEditRecordTriggerSelector;
import qline.recordedit.triggers.BeforeEditRecordTriggerPlugin;
import qline.recordedit.triggers.BeforeEditRecordTriggerResult;
import qline.recordedit.triggers.BeforeEditRecordTriggerSelector;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerPluginHandle;
import qline.trigger.TriggerSet;
import qline.win.bricks.Checkbox;

public class FontEngineTriggerSet implements TriggerSet {

  /**
   * Set on each before-edit run and read later by the checkbox callback.
   */
  private static RecordEditRecordManager recordMgr;
  private static FieldControlManager fieldMgr;

  private Array handles = new Array();

  private void addHandle(TriggerPluginHandle hand) {
    handles.add(hand);
  }

  public void register() {
    addHandle(TriggerManager.register(new AfterEditRecordTriggerSelector(FontEngine.SELECTED_FONTS_TAB_NAME),
                                      new AfterFontsChangePlugin(), false));
    addHandle(TriggerManager.register(new BeforeEditRecordTriggerSelector(FontEngine.SELECTED_FONTS_TAB_NAME),
                                      new CheckWatchPlugin(), false));
  }

  public void unRegister() {
    for (int i = 0; i < handles.getSize(); i++) {
      TriggerManager.unregister((TriggerPluginHandle) handles.get(i));
    }
  }

  private class AfterFontsChangePlugin implements AfterEditRecordTriggerPlugin {
    public AfterEditRecordTriggerResult runAfterEditRecord
    (RecordEditRecordManager recMgr, FieldControlManager fldmgr) {
      MessageWindow mw = new MessageWindow(Application.app.translate("QLINE", "Uwaga!"),
                                           Application.app.translate("QLINE",
          "Zmiany zostan\u0105 wprowadzone dopiero po\nnast\u0119pnym uruchomieniu programu"), MessageWindow.STYLE_OK);
      mw.runCenter(fldmgr.getParentWindow());
      return new AfterEditRecordTriggerResult(true);
    }
  }

  public class CheckWatchPlugin implements BeforeEditRecordTriggerPlugin {
    public BeforeEditRecordTriggerResult runBeforeEditRecord
    (RecordEditRecordManager recMgr, FieldControlManager fldmgr) {
      recordMgr = recMgr;
      fieldMgr = fldmgr;
      Checkbox cb = (Checkbox)fldmgr.getFieldControl(FontEngine.SELECTED_FONTS_TAB_FIELD_SWITCH);
      // The change callback names tabFieldSwitchChange by a string, so the two must stay in step.
      cb.getParam().addChangeProc(new MethodProc(this, "tabFieldSwitchChange"));
      // A switch of 0 means the form shows the default fonts instead of the stored ones; a missing
      // switch counts as 1.
      if (recMgr.getCurrentRecord().getInt(FontEngine.SELECTED_FONTS_TAB_FIELD_SWITCH, 1) == 0) {
        loadDefaultsIntoRecedit();
      }
      return new BeforeEditRecordTriggerResult();
    }

    private void loadDefaultsIntoRecedit() {
      // Copies the current record, overwrites one field per handle with that handle's default font
      // string, and sets the result back as the whole record.
      Record curRec = new Record(recordMgr.getCurrentRecord());
      ReadOnlyRecord values = Application.app.getFontEngine().getDefaultFontValues();
      ReadOnlyArray fields = values.getFields();
      for (int i = 0; i < fields.getSize(); i++) {
        curRec.put(fields.getString(i), values.get(fields.getString(i)));
      }

      recordMgr.setRecord(curRec);
    }

    public void tabFieldSwitchChange() {
      Record curRec = new Record(recordMgr.getCurrentRecord());
      // Toggles the switch; here a missing switch counts as 0, so it becomes 1.
      if (curRec.getInt(FontEngine.SELECTED_FONTS_TAB_FIELD_SWITCH, 0) == 1) {
        curRec.put(FontEngine.SELECTED_FONTS_TAB_FIELD_SWITCH, 0);
        // Set before loading defaults, because loadDefaultsIntoRecedit starts from the current
        // record and would otherwise lose the new switch value.
        recordMgr.setRecord(curRec);
        loadDefaultsIntoRecedit();
      }
      else {
        curRec.put(FontEngine.SELECTED_FONTS_TAB_FIELD_SWITCH, 1);
        recordMgr.setRecord(curRec);
      }
    }
  }

}
