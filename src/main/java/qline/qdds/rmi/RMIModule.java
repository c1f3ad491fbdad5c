/*
 * Loads the RMI branch list and state when this trigger set registers.
 */
package qline.qdds.rmi;

import qline.trigger.DefaultTriggerSet;

public class RMIModule  extends DefaultTriggerSet {
   @Override
   public void register(){
	   RMIConsts.prepare();
   }
}
