/*
 * Base for groups of trigger plugins: a subclass's register() calls addPlugin for each plugin,
 * which keeps the returned handle so that unRegister can remove every one of them from
 * TriggerManager.
 */
package qline.trigger;

import qline.basics.Array;

public abstract class DefaultTriggerSet implements TriggerSet {
	protected Array handles;		

	public DefaultTriggerSet() {
		handles = new Array();
	}

	public void unRegister() {
		for (int i = 0; i < handles.getSize(); i++) {
			TriggerManager.unregister((TriggerPluginHandle) handles.get(i));
		}
	}
	
	protected void addHandle(TriggerPluginHandle handle) {
		handles.add(handle);
	}
	

	protected void addPlugin(TriggerSelector selector, TriggerPlugin plugin, boolean priority) {
		addHandle(TriggerManager.register(selector, plugin, priority));
	}
	
	public abstract void register();
}
