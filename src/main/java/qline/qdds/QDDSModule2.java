/*
 * On register, builds a ModifyTriggers and passes it to TransferAgentCreator.prepareAgents;
 * unRegister releases that same instance, so register must run first.
 */
package qline.qdds;

import qline.trigger.DefaultTriggerSet;

public class QDDSModule2 extends DefaultTriggerSet
{
  private ModifyTriggers mod;

  public QDDSModule2()
  {
  }

  public void register()
  {
    mod = new ModifyTriggers();
    TransferAgentCreator.prepareAgents(mod);
  }

  public void unRegister()
  {
    mod.unRegister();
  }   
} // class QDDSModule2
