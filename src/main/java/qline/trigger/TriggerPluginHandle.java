/*
 * Pairs a selector with its plugin; only code in the trigger package can construct one.
 */
package qline.trigger;

public class TriggerPluginHandle {
	final TriggerSelector selector;
	final TriggerPlugin plugin;

	TriggerPluginHandle(TriggerSelector selector, TriggerPlugin plugin) {
		this.selector = selector;
		this.plugin = plugin;
	} 
}
