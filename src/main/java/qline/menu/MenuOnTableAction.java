/*
 * Binds one table row to a menu entry: when run, it first loads the row, modal parent and window
 * into the shared RecordParamRunner, then runs it, so the runner works on this row.
 */
package qline.menu;

import qline.basics.FinalRecord;
import qline.qwindows.engine.Window;
import qline.scm.ModalParent;

public class MenuOnTableAction implements Runnable
{
 private FinalRecord rec;
 private RecordParamRunner rpr;
 private ModalParent mp;
 private Window parentWindow;
 public MenuOnTableAction(FinalRecord rec, RecordParamRunner rpr,
 ModalParent mp, Window parentWindow)
 {
  this.rec = rec;
  this.rpr = rpr;
  this.mp = mp;
  this.parentWindow = parentWindow; 
 }

 public void run()
 {
  rpr.setParamRecord(rec, mp, parentWindow);
  rpr.run();
 }
}
