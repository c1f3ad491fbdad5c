/*
 * Group of plugin registrations that are added and removed together.
 */
package qline.trigger;

public interface TriggerSet {
	public void register();
	public void unRegister();
}
