/*
 * Immutable holder that carries a before-delete event's transaction, record-edit tab block,
 * record, parent window and browser from BeforeDeleteTrigger to the selector and the plugin.
 */
package qline.browser.triggers;

import qline.basics.ReadOnlyRecord;
import qline.browser.BrowserWindow;
import qline.database.Transaction;
import qline.qwindows.engine.Window;
import qline.recordedit.RecordEditTabDefBlock;
import qline.trigger.TriggerParam;

public class BeforeDeleteTriggerParam implements TriggerParam {
  /**
   * The fields are package-private, so the trigger and selector read them directly.
   */
  final Transaction tr;
  final RecordEditTabDefBlock retdb;
  final ReadOnlyRecord record;
  final Window parentw;
  final BrowserWindow browser;


  public BeforeDeleteTriggerParam(Transaction tr, RecordEditTabDefBlock retdb, ReadOnlyRecord record, Window parentw, BrowserWindow browser) {
    this.tr = tr;
    this.retdb = retdb;
    this.record = record;
    this.parentw = parentw;
    this.browser = browser;
  }

}
