/*
 * Runs the before-insert hook. runBeforeInsertRecord wraps the transaction, block, record and
 * window in a BeforeInsertTriggerParam and passes it, with this trigger, to
 * TriggerManager.runPlugin. verifyTriggerPlugin receives a plugin, its selector and that param. It
 * filters on the selector and then calls the plugin with the unpacked fields.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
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

public class BeforeInsertTrigger implements Trigger {
  /**
   * This is the same object that BeforeInsertTriggerSelector.getTriggerId returns, linking those
   * selectors to this trigger.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final BeforeInsertTrigger trigger = new BeforeInsertTrigger();

  public BeforeInsertTriggerResult runBeforeInsertRecord(Transaction tr, RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw) {
    BeforeInsertTriggerParam param  = new BeforeInsertTriggerParam(tr, retdb, record, parentw);
   
    // The cast assumes the result is a BeforeInsertTriggerResult or null.
    return (BeforeInsertTriggerResult)TriggerManager.runPlugin(this, param);
  }
  
  @Override
  public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param) {
    BeforeInsertTriggerSelector cselector = (BeforeInsertTriggerSelector)selector;
    BeforeInsertTriggerPlugin cplugin = (BeforeInsertTriggerPlugin)plugin;
    BeforeInsertTriggerParam cparam = (BeforeInsertTriggerParam)param;
    
    // A null selector lets the plugin run for every event. A selector that does not match returns
    // null without calling the plugin.
    if ((cselector != null) && (cselector.match(cparam) == false))
      return null;
    
    return cplugin.runBeforeInsertRecord(cparam.tr, cparam.retdb, cparam.record, cparam.parentw);
  }

  @Override
  public TriggerId getTriggerId() {
    return triggerId;
  }

}
