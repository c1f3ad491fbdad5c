/*
 * Immutable carrier of one menu action call's arguments; the fields are package-private so the
 * trigger and selector read them directly.
 */
package qline.menu;

import qline.qwindows.engine.Window;
import qline.scm.ModalParent;
import qline.trigger.TriggerParam;

public class RunMenuActionTriggerParam implements TriggerParam {

	final String actionId;
	final Object params;
	final ModalParent mp;
	final Window parentWindow;
	final MenuAction menuaction;
	
	public RunMenuActionTriggerParam(String actionId, Object params, ModalParent mp, Window parentWindow, MenuAction menuaction) {
		this.actionId = actionId;
		this.params = params;
		this.mp = mp;
		this.parentWindow = parentWindow;
		this.menuaction = menuaction;
	}
		
}
