/*
 * Chooses, through its TriggerId, which trigger a plugin registers under.
 */
package qline.trigger;

public interface TriggerSelector {
	public TriggerId getTriggerId();
}
