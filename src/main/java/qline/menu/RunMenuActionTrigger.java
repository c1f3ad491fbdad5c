/*
 * Trigger that lets plugins handle a menu action. runMenuAction packs its arguments into a param
 * and hands it to TriggerManager. verifyTriggerPlugin calls a plugin only when its selector
 * matches the param.
 */
package qline.menu;

import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.Trigger;
import qline.trigger.TriggerId;
import qline.trigger.TriggerManager;
import qline.trigger.TriggerParam;
import qline.trigger.TriggerPlugin;
import qline.trigger.TriggerResult;
import qline.trigger.TriggerSelector;

public class RunMenuActionTrigger implements Trigger {

  /**
   * Shared id that selectors return to bind themselves to this trigger.
   */
  public static final TriggerId triggerId = new TriggerId();
  public static final RunMenuActionTrigger trigger = new RunMenuActionTrigger();
	  
	/**
	 * Returns whatever TriggerManager yields for this trigger, cast to the menu result type.
	 */
	public RunMenuActionTriggerResult runMenuAction(String actionId, Object params, ModalParent mp, Window parentWindow, MenuAction menuaction) {
	  RunMenuActionTriggerParam param = new RunMenuActionTriggerParam(actionId, params, mp, parentWindow, menuaction);
	  return (RunMenuActionTriggerResult)TriggerManager.runPlugin(this,param);
	}

  public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin,TriggerSelector selector,TriggerParam param) {
    RunMenuActionTriggerSelector cselector = (RunMenuActionTriggerSelector)selector;
    RunMenuActionTriggerPlugin cplugin = (RunMenuActionTriggerPlugin)plugin;
    RunMenuActionTriggerParam cparam = (RunMenuActionTriggerParam)param;
    // A null selector matches every action; a plugin whose selector does not match yields null.
    if (cselector == null || cselector.match(cparam))
      return cplugin.runMenuAction(cparam.actionId,cparam.params,cparam.mp,cparam.parentWindow, cparam.menuaction);
    else
      return null;
  }

  public TriggerId getTriggerId() {
    return triggerId;
  }
}
