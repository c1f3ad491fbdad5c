/*
 * Marker type for the argument that runPlugin passes to each plugin check.
 */
package qline.trigger;

public interface TriggerParam {
}
