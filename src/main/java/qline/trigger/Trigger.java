/*
 * Defines a trigger kind: its id and how it checks one registered plugin.
 */
package qline.trigger;

public interface Trigger {
	public TriggerResult verifyTriggerPlugin(TriggerPlugin plugin, TriggerSelector selector, TriggerParam param);
	public TriggerId getTriggerId();
}
