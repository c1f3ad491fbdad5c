/*
 * Handler for the menu action trigger; its result is returned from the trigger's runMenuAction.
 */
package qline.menu;

import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.TriggerPlugin;

public interface RunMenuActionTriggerPlugin extends TriggerPlugin {

	public RunMenuActionTriggerResult runMenuAction(String actionId, Object params, ModalParent mp, Window parentWindow, MenuAction menuaction);
	
}
