/*
 * Base for field actions that keeps the field control manager, set through setManagers, for use in
 * run.
 */
package qline.recordedit.action;

import qline.recordedit.FieldControlManager;

public abstract class BasicFieldAssociatedAction implements FieldAssociatedAction
{
  protected FieldControlManager fldMgr;

  public void setManagers(FieldControlManager fldMgr)
  {
    this.fldMgr = fldMgr;
  }

}
