/*
 * Runs the before-delete hook. runBeforeDeleteRecord packs its arguments into a
 * BeforeDeleteTriggerParam and passes it, with this trigger, to TriggerManager.runPlugin.
 * verifyTriggerPlugin receives a plugin, its selector and that param. It checks the selector first
 * and then unpacks the param into the plugin's own call.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class BeforeDeleteTrigger implements Trigger {
  /**
   * This is the same object that BeforeDeleteTriggerSelector.getTriggerId returns, which ties
   * those selectors to this trigger.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final BeforeDeleteTrigger trigger = new BeforeDeleteTrigger();

  public BeforeDeleteTriggerResult runBeforeDeleteRecord(Transaction tr, RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw, BrowserWindow browser) {
    BeforeDeleteTriggerParam param = new BeforeDeleteTriggerParam(tr, retdb, record, parentw, browser);

    // The cast assumes runPlugin hands back a BeforeDeleteTriggerResult or null.
    return (BeforeDeleteTriggerResult)TriggerManager.runPlugin(this, param);
  }

  @Override
  public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param) {
    BeforeDeleteTriggerSelector cselector = (BeforeDeleteTriggerSelector)selector;
    BeforeDeleteTriggerPlugin cplugin = (BeforeDeleteTriggerPlugin)plugin;
    BeforeDeleteTriggerParam cparam = (BeforeDeleteTriggerParam)param;

    // With a null selector the plugin runs for every event. A selector that does not match yields
    // null instead of a result.
    if ((cselector != null) && (cselector.match(cparam) == false))
      return null;

    return cplugin.runBeforeDeleteRecord(cparam.tr, cparam.retdb, cparam.record, cparam.parentw, cparam.browser);
  }

  @Override
  public TriggerId getTriggerId() {
    return triggerId;
  }

}
