/*
 * Marker type for the plugins that a Trigger verifies against their selector.
 */
package qline.trigger;

public interface TriggerPlugin {
}
