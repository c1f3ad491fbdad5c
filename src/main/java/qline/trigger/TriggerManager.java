/*
 * Static registry, shared by all callers, that maps each TriggerId to a list of plugin handles.
 * register adds a handle under the selector's id, runPlugin walks the list for a trigger's id from
 * the end, and unregister removes one handle. dumpTriggers replaces the whole map, which drops
 * every registration.
 */
package qline.trigger;

import qline.basics.Array;
import qline.basics.HashTable;

public abstract class TriggerManager {
	private static HashTable triggers = new HashTable();

	public static TriggerPluginHandle register(TriggerSelector selector, TriggerPlugin plugin, boolean highPriority) {
		// The first registration for an id creates its list.
		Array list = (Array) triggers.get(selector.getTriggerId());
		if (list == null) {
			list = new Array();
			triggers.put(selector.getTriggerId(), list);
		}
		TriggerPluginHandle elem = new TriggerPluginHandle(selector, plugin);
		// plugins are run from the end of the list, so high priority ones go last
		if (highPriority) {
			list.add(elem);
		}
		else {
			list.insert(0, elem);			
		}
		return elem;
	}


	public static TriggerResult runPlugin(Trigger trigger, TriggerParam param) {
		TriggerId triggerId = trigger.getTriggerId();
		Array list = (Array) triggers.get(triggerId);
		if (list == null) {
			return null;
		}
		int i = list.getSize();		
		TriggerPluginHandle elem;
		TriggerResult result = null;
		TriggerResult retResult = null;		
		// Example: the list is [A, B, C]. C returns a continuing result and B a stopping one, so A
		// is never asked and B's result is returned.
		while (i > 0) {
			i--;
			elem = (TriggerPluginHandle) list.get(i);
			result = trigger.verifyTriggerPlugin(elem.plugin, elem.selector, param);
			// Null results are skipped, so the method returns the last non-null result seen, or
			// null if every plugin returned null.
			if (result != null) {
				retResult = result;				
			}
			if (result != null && !result.continues()) {
				break;
			}
		}

		return retResult;		
	}

	
	public static void unregister(TriggerPluginHandle handle) {
		Array list = (Array) triggers.get(handle.selector.getTriggerId());
		list.remove(handle);
	}

	public static void dumpTriggers() {
		triggers = new HashTable();
	}
}
