/*
 * Runnable tied to a field; it gets its manager through setManagers before it runs.
 */
package qline.recordedit.action;

import qline.recordedit.FieldControlManager;

// no params
public interface FieldAssociatedAction extends Runnable
{
  void setManagers(FieldControlManager fldMgr);
}
